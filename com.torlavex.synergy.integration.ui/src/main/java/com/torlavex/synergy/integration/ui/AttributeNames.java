/*
 * Holds the attribute name strings as public string constants, so callers share one name for each
 * attribute instead of repeating literals. It has no state or behaviour. Many constants share a
 * value, either by repeating the same literal or by referring to another constant. Each one is a
 * compile-time constant, so Java copies its value into every class that uses it, and changing a
 * value means recompiling those callers as well.
 */
package com.torlavex.synergy.integration.ui;

/**
 * Helper class for getting the correct CCM attribute names instead of
 * hardcoding them in the code
 */
@Deprecated
public final class AttributeNames {

	public static final String PATH 							= "path";

	/**
	 * TASK and PURPOSE hold the same strings as TASK_KEYWORD and PURPOSE_KEYWORD further down, but
	 * they are separate constants, so a change to one does not affect the other.
	 */
	public static final String TASK 							= "task";
	public static final String PURPOSE 							= "purpose";
	public static final String CREATE_TIME						= "create_time";
	/**
	 * The DCM_ prefix on a Java name does not always appear in its value: DCM_CREATED_IN is
	 * "created_in" but DCM_MEMBER_TIME is "dcm_member_time". Always use the constant rather than
	 * deriving the string from the name.
	 */
	public static final String DCM_CREATED_IN					= "created_in";
	public static final String DCM_LOCAL_TO 					= "local_to";
	public static final String DCM_MODIFIABLE_IN 				= "modifiable_in";
	public static final String DCM_CREATED_IN_IS_LOCAL_DBID 	= "created_in_is_local_dbid";
	public static final String DCM_MODIFIABLE_IN_IS_LOCAL_DBID 	= "modifiable_in_is_local_dbid";
	public static final String DCM_MEMBER_TIME 					= "dcm_member_time";
	public static final String DCM_COMPLETED_IN					= "completed_in";	
	public static final String PLATFORM							= "platform";	
	public static final String DESCRIPTION						= "description";
	public static final String DISPLAYNAME						= "displayname";
	public static final String FULL_NAME						= "fullname";
	public static final String GROUPS							= "groups";
	public static final String MEMBERSHIP						= "membership";
	/**
	 * INSTANCE and SUBSYSTEM both hold "subsystem", so a lookup through either one reads the same
	 * attribute. INSTANCE_KEYWORD is a different string, "instance".
	 */
	public static final String INSTANCE							= "subsystem";
    public static final String IS_PRODUCT						= "is_product";
	public static final String MODIFY_TIME						= "modify_time";
	public static final String NAME								= "name";
	public static final String OWNER							= "owner";
	public static final String PROBLEM_NUMBER					= "problem_number";
	public static final String RELEASE							= "release";
	public static final String SOURCE							= "source";
	public static final String STATUS							= "status";
	public static final String SUBSYSTEM						= "subsystem";
    /**
     * Here the value does not follow the Java name: TYPE is "cvtype". The same holds for
     * UPDATE_TIME ("reconf_time") and TASK_COMPLETER ("completed_id").
     */
    public static final String TYPE								= "cvtype";
    public static final String VERSION							= "version";

	public static final String COMMENT 							= "comment";
	public static final String STATUS_LOG 						= "status_log";
	public static final String MEMBER_STATUS 					= "member_status";
	public static final String UPDATE_TIME 						= "reconf_time";
	public static final String SYNOPSIS 						= "synopsis";
	public static final String PROJECT_PURPOSE_LIST 			= "project_purpose_list";
	/**
	 * Some RELEASE_ constants repeat literals already used elsewhere: RELEASE_DESCRIPTION matches
	 * DESCRIPTION and RELEASE_GROUPS matches GROUPS. Because they are literals and not references,
	 * editing DESCRIPTION or GROUPS leaves these unchanged.
	 */
	public static final String RELEASE_COMPONENT_RELEASE		= "component_release";
	public static final String RELEASE_COMPONENT_NAME			= "component_name";
	public static final String RELEASE_ACTIVE					= "active";
	public static final String RELEASE_PARALLEL_CHECK_IN		= "parallel_check_in";
	public static final String RELEASE_PARALLEL_CHECK_OUT		= "parallel_check_out";
	public static final String RELEASE_DESCRIPTION				= "description";
	public static final String RELEASE_BASELINE					= "baseline";
	public static final String RELEASE_MANAGER					= "manager";
	public static final String RELEASE_ALLOW_DCM_TRANSFER		= "allow_dcm_transfer";
	public static final String RELEASE_PHASE					= "phase";
	public static final String RELEASE_PHASE_LOG				= "phase_log";
	public static final String RELEASE_INCLUDED_RELEASES		= "included_releases";
	/**
	 * The stored value is "valid_member_statuses", and any match against this attribute uses that
	 * string.
	 */
	public static final String RELEASE_VALID_PURPOSES			= "valid_member_statuses";
	public static final String RELEASE_GROUPS					= "groups";

	/**
	 * FOLDER_ADD_TASKS_MANUALLY and FOLDER_QUERY repeat the same literals as
	 * FOLDER_TEMP_ADD_TASKS_MANUALLY and FOLDER_TEMP_QUERY. Keep each pair in step by hand if a
	 * value ever changes.
	 */
	public static final String FOLDER_ADD_TASKS_MANUALLY 		= "add_tasks_manually";	
	public static final String FOLDER_DESCRIPTION				= "description";
	public static final String FOLDER_QUERY						= "task_query";
	public static final String FOLDER_WRITABLE_BY				= STATUS;

	/**
	 * The three approval attributes are plain literals with no aliases.
	 */
	public static final String TASK_APPROVED_ATTR 				= "approved";
	public static final String TASK_APPROVAL_TIME_ATTR 			= "approval_time";
	public static final String TASK_APPROVED_BY_ATTR 			= "approved_by";

	public static final String TASK_ACTUAL_DURATION 			= "actual_duration";
	public static final String TASK_ASSIGNER 					= "assigner";
	public static final String TASK_AUTOMATIC_TASK_KEY 			= "automatic_task_key";
	public static final String TASK_CREATOR 					= "creator";
	public static final String TASK_COMPLETER 					= "completed_id";
	public static final String TASK_COMPLETION_DATE				= "completion_date";
	public static final String TASK_ASSIGNMENT_DATE 			= "assignment_date";
	public static final String TASK_EXCLUDED_ID 				= "excluded_id";
	public static final String TASK_EXCLUDED_TIME 				= "excluded_time";
	public static final String TASK_DESCRIPTION 				= "task_description";
	public static final String TASK_ESTIMATED_DATE 				= "est_completion_date";
	public static final String TASK_ESTIMATED_DURATION 			= "est_duration";
	public static final String TASK_NUMBER 						= "task_number";
	/**
	 * TASK_PLATFORM, TASK_RELEASE and TASK_STATUS refer to PLATFORM, RELEASE and STATUS, so they
	 * follow any change to those constants. TASK_OWNER instead repeats the literal "owner" and
	 * stays independent of OWNER.
	 */
	public static final String TASK_PLATFORM					= PLATFORM;
	public static final String TASK_PRIORITY 					= "priority";
	public static final String TASK_RELEASE						= RELEASE;
	public static final String TASK_STATUS 						= STATUS;
	public static final String TASK_RESOLVER 					= "resolver";
	public static final String TASK_OWNER						= "owner";
	public static final String TASK_SUBSYSTEM					= "task_subsys";
	
	/**
	 * Change request attributes have their own strings, "problem_synopsis" and "crstatus". These
	 * differ from SYNOPSIS ("synopsis") and TASK_SYNOPSIS ("task_synopsis"), so each kind of
	 * object is read through its own attribute.
	 */
	public static final String CHANGE_REQUEST_SYNOPSIS 			= "problem_synopsis";
	public static final String CHANGE_REQUEST_STATUS 			= "crstatus";
	
	/**
	 * This group is made of plain literals with no references to other constants.
	 */
	public static final String HANDLE_SOURCE_AS			 		= "handle_source_as";
	public static final String FILE_TRANSLATION			 		= "file_translation";
	public static final String WA_PATH							= "wa_path";
	public static final String IS_COPY_BASED_WA 				= "is_copy_based_wa";
	public static final String MAINTAIN_WA						= "maintain_wa";
	public static final String PROJECT_SUBDIR_TEMPLATE			= "project_subdir_template";
	public static final String MODIFIABLE_WA					= "modifiable_wa";
	public static final String WAID_TIME						= "waid_time";
	
	public static final String TASK_SYNOPSIS					= "task_synopsis";
	public static final String HIDDEN_TASK 						= "hidden_task";	
	public static final String TEMPORARY_TASK					= "temporary_task";

	public static final String BASELINE_BUILD					= "build";	
	/**
	 * BASELINE_NAME refers to NAME. FOLDER_TEMP_NAME, FOLDER_TEMP_DESCRIPTION and
	 * DCM_DB_DEF_DESCRIPTION also refer to NAME or DESCRIPTION, so all of them change together
	 * with those two base constants.
	 */
	public static final String BASELINE_NAME					= NAME;
	public static final String BILL_OF_MATERIALS				= "bom";

	/**
	 * Both values omit the PG prefix: "auto_refresh_baseline_and_tasks" and "refresh_time".
	 */
	public static final String PG_AUTO_REFRESH_BASELINE_AND_TASKS = "auto_refresh_baseline_and_tasks";
	public static final String PG_REFRESH_TIME					= "refresh_time";

	public static final String DELIMITER						= "delimiter";
	public static final String ALLOW_DELIMITER_IN_NAME 			= "allow_delimiter_in_name";
	public static final String RESTRICTED_CHARS					= "restricted_chars";

	public static final String ROLE_DEFINITIONS					= "role_definitions";

	public static final String QUERY							= "query";

	public static final String FOLDER_TEMP_BUILT_IN 			= "system_defined";	
	public static final String FOLDER_TEMP_MODIFIABLE_BY 		= "writable_by";
	public static final String FOLDER_TEMP_NAME 				= NAME;
	public static final String FOLDER_TEMP_DESCRIPTION			= DESCRIPTION;
	public static final String FOLDER_TEMP_ADD_TASKS_MANUALLY 	= "add_tasks_manually";	
	public static final String FOLDER_TEMP_QUERY				= "task_query";
	public static final String FOLDER_TEMP_MUST_BE_LOCAL		= "must_be_local";
	
	public static final String PROCESS_DIAGRAM_URL				= "diagram_url";	
	public static final String PROCESS_RULE_VERSION_MATCHING	= "baseline_version_matching";
    public static final String CASE_PRESERVED_NAME              = "case_preserved_name";
    
 	/**
 	 * The _KEYWORD constants are kept apart from the attribute names even where the strings are
 	 * the same. For example, OBJECTNAME_KEYWORD is "objectname", while FULL_NAME and NAME are
 	 * "fullname" and "name".
 	 */
 	public static final String OBJECTNAME_KEYWORD				= "objectname";
	public static final String INSTANCE_KEYWORD 				= "instance";
	public static final String TASK_KEYWORD						= "task";
	public static final String PURPOSE_KEYWORD					= "purpose";

	/**
	 * Several DCM_DB_DEF_ values use different words from their Java names: COMPRESSED is "zip",
	 * TRANSFER is "auto_transfer", TRANSFER_PATH is "xfer_path" and ASYNC_RECEIVE is
	 * "receive_async".
	 */
	public static final String DCM_DB_DEF_ADMIN_INFO 			= "admin_info";
	public static final String DCM_DB_DEF_CCM_HOME 				= "ccm_home";
	public static final String DCM_DB_DEF_DB_ID 				= "db_id";
	public static final String DCM_DB_DEF_DB_PATH 				= "db_path";
	public static final String DCM_DB_DEF_DESCRIPTION 			= DESCRIPTION;
	public static final String DCM_DB_DEF_HOST 					= "host";
	public static final String DCM_DB_DEF_LOCATION 				= "location";
	public static final String DCM_DB_DEF_OS 					= "os";
	public static final String DCM_DB_DEF_TRANSFER_MODE 		= "transfer_mode";
	public static final String DCM_DB_DEF_TRANSFER_PATH 		= "xfer_path";
	public static final String DCM_DB_DEF_ASYNC_RECEIVE 		= "receive_async";
	public static final String DCM_DB_DEF_AUTO_RECEIVE 			= "auto_receive";
	public static final String DCM_DB_DEF_COMPRESSED 			= "zip";
	public static final String DCM_DB_DEF_GENERATE_ALLOWED 		= "generate_allowed";
	public static final String DCM_DB_DEF_HANDOVER_ALLOWED 		= "handover_allowed";
	public static final String DCM_DB_DEF_HIDDEN 				= "hidden";
	public static final String DCM_DB_DEF_WAIT 					= "wait";
	public static final String DCM_DB_DEF_TRANSFER 				= "auto_transfer";	
	
	/**
	 * Only TSET_NAME carries the prefix in its value ("tset_name"). TSET_CUMULATIVE_RELEASE_SCOPE
	 * is "cumulative_releases", not "cumulative_release_scope".
	 */
	public static final String TSET_ALLOW_MODIFIABLE_TASKS		= "allow_modifiable_tasks";
	public static final String TSET_CR_QUERY 					= "cr_query";
	public static final String TSET_CR_SCOPE 					= "cr_scope";
	public static final String TSET_CUMULATIVE_CR_SCOPE			= "cumulative_cr_scope";	
	public static final String TSET_CUMULATIVE_RELEASE_SCOPE 	= "cumulative_releases";
	public static final String TSET_EMAIL 						= "email";
	public static final String TSET_EMAIL_POLICY 				= "email_policy";
	public static final String TSET_EXCLUDE_DB_INFO 			= "exclude_db_info";
	public static final String TSET_EXCLUDE_FOREIGN 			= "exclude_foreign";
	public static final String TSET_EXCLUDE_PRODUCTS 			= "exclude_products";
	public static final String TSET_EXCLUDE_TYPEDEFS 			= "exclude_typedefs";
	public static final String TSET_EXCLUDE_TYPES 				= "exclude_types";
	public static final String TSET_GENERATE_DIR 				= "generate_dir";
	public static final String TSET_RELEASE_QUERY 				= "release_query";
	public static final String TSET_RELEASE_SCOPE 				= "release_scope";
	public static final String TSET_NAME 						= "tset_name";
	public static final String TSET_FULLY_EXPAND_RP				= "fully_expand_rp";
	public static final String TSET_INCLUDE_BASELINES			= "include_baselines";
	public static final String TSET_LOCAL_PARALLEL				= "local_parallel";
	public static final String TSET_ALLOW_MODIFIABLE_SOURCE		= "allow_modifiable_source";
	public static final String TSET_ALLOW_PREP_PRODUCTS			= "allow_prep_products";
	public static final String TSET_RECOMPUTE_NEEDED			= "recompute_needed";
	
	/**
	 * PARALLEL_CI_PERMITTED is "parallel_promote" and PARALLEL_CO_PERMITTED is "parallel_create".
	 * These are different attributes from RELEASE_PARALLEL_CHECK_IN and
	 * RELEASE_PARALLEL_CHECK_OUT.
	 */
	public static final String AUTO_CREATE_COMPONENT_TASKS			= "auto_create_component_tasks";
	public static final String TASK_COMPONENT_TYPE					= "component_type";
	public static final String SUPER_TYPE					 		= "super_type";
	public static final String TYPE_DESCRIPTION 					= "type_description";
	public static final String SOURCE_TEMPLATE 						= "source_init";
	public static final String RANGE_FOR_KEYWORD_EXPANSION 			= "range_for_keyword_expand";
	public static final String UNIX_FILE_MATCH 						= "unix_file_match";
	public static final String WINDOWS_FILE_MATCH 					= "win_file_match";
	public static final String UNIX_FILE_IGNORE	 					= "unix_file_ignore";
	public static final String WINDOWS_FILE_IGNORE 					= "win_file_ignore";
    public static final String PARALLEL_CI_PERMITTED                = "parallel_promote";
    public static final String PARALLEL_CO_PERMITTED                = "parallel_create";
    /**
     * IS_ACTIVE is "is_active", which is a different string from RELEASE_ACTIVE ("active").
     */
    public static final String IS_ACTIVE                            = "is_active";
	
}
