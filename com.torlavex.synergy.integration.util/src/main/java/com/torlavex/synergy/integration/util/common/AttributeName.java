package com.torlavex.synergy.integration.util.common;

/**
 * This class defines public fields for the names of all the supported attributes.
 */
public final class AttributeName {

    /**
     * Common attribute implemented for all object types.
     */
    public static final String OBJECT_ID = "cvid";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String PATH = "path";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String TASK = "task";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String PURPOSE = "purpose";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String CONTENT_TYPE = "content_type";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String SIZE = "size";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String FILE_NAME = "filename";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String CREATE_TIME = "create_time";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String DCM_CREATED_IN = "created_in";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String DCM_LOCAL_TO = "local_to";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String DCM_MODIFIABLE_IN = "modifiable_in";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String DCM_CREATED_IN_IS_LOCAL_DBID = "created_in_is_local_dbid";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String DCM_MODIFIABLE_IN_IS_LOCAL_DBID = "modifiable_in_is_local_dbid";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String DCM_MEMBER_TIME = "dcm_member_time";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String DCM_COMPLETED_IN = "completed_in";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String PLATFORM = "platform";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String DESCRIPTION = "description";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String DISPLAYNAME = "displayname";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String FULL_NAME = "fullname";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String GROUPS = "groups";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String MEMBERSHIP = "membership";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String INSTANCE = "subsystem";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String IS_PRODUCT = "is_product";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String MODIFY_TIME = "modify_time";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String NAME = "name";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String OWNER = "owner";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String PROBLEM_NUMBER = "problem_number";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String RELEASE = "release";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String SOURCE = "source";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String STATUS = "status";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String SUBSYSTEM = "subsystem";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String TYPE = "cvtype";

    /**
     * Common attribute implemented for all object types.
     */
    public static final String VERSION = "version";

    /**
     * Common attribute implemented only for Tasks and POM Folders objects.
     */
    public static final String COMMENT = "comment";

    /**
     * Common attribute implemented only for POM Folders objects.
     */
    public static final String STATUS_LOG = "status_log";

    /**
     * Special attribute implemented only for individual objects and not for object types.
     */
    public static final String MEMBER_STATUS = "member_status";

    /**
     * Special attribute that returns the time when the Project (Reconcile form) was last updated.
     */
    public static final String UPDATE_TIME = "reconf_time";

    /**
     * Common attribute implemented only for Tasks and CRs objects.
     */
    public static final String SYNOPSIS = "synopsis";

    /**
     * Special attribute that returns a list of valid Project objects.
     */
    public static final String PROJECT_PURPOSE_LIST = "project_purpose_list";

    /**
     * Special attribute that returns a list of valid Release Definition objects.
     */
    public static final String RELEASE_COMPONENT_RELEASE = "component_release";

    /**
     * Special attribute that returns a list of valid Component Release Definition objects.
     */
    public static final String RELEASE_COMPONENT_NAME = "component_name";

    /**
     * Common attribute implemented only for Release Definitions.
     */
    public static final String RELEASE_ACTIVE = "active";

    /**
     * Common attribute implemented only for Release Definitions.
     */
    public static final String RELEASE_PARALLEL_CHECK_IN = "parallel_check_in";

    /**
     * Common attribute implemented only for Release Definitions.
     */
    public static final String RELEASE_PARALLEL_CHECK_OUT = "parallel_check_out";

    /**
     * Common attribute implemented only for Release Definitions.
     */
    public static final String RELEASE_DESCRIPTION = "description";

    /**
     * Common attribute implemented only for Release Definitions.
     */
    public static final String RELEASE_BASELINE = "baseline";

    /**
     * Common attribute implemented only for Release Definitions.
     */
    public static final String RELEASE_MANAGER = "manager";

    /**
     * Common attribute implemented only for Release Definitions.
     */
    public static final String RELEASE_ALLOW_DCM_TRANSFER = "allow_dcm_transfer";

    /**
     * Common attribute implemented only for Release Definitions.
     */
    public static final String RELEASE_PHASE = "phase";

    /**
     * Common attribute implemented only for Release Definitions.
     */
    public static final String RELEASE_PHASE_LOG = "phase_log";

    /**
     * Common attribute implemented only for Release Definitions.
     */
    public static final String RELEASE_INCLUDED_RELEASES = "included_releases";

    /**
     * Common attribute implemented only for Release Definitions.
     */
    public static final String RELEASE_VALID_PURPOSES = "valid_member_statuses";

    /**
     * Common attribute implemented only for Release Definitions.
     */
    public static final String RELEASE_GROUPS = "groups";

    /**
     * Special attribute that returns a boolean that denotes if the public Task Folder can be updated with Tasks manually or not. If the tasks are added automatically then the folder is controlled by a Query.
     */
    public static final String FOLDER_ADD_TASKS_MANUALLY = "add_tasks_manually";

    /**
     * Common attribute implemented only for Task Folders.
     */
    public static final String FOLDER_DESCRIPTION = "description";

    /**
     * Special attribute that returns the Query associated with a public Task Folder.
     */
    public static final String FOLDER_QUERY = "task_query";

    /**
     * Special attribute that returns the writable by status list of a public Task Folder.
     */
    public static final String FOLDER_WRITABLE_BY = "status";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_APPROVED_ATTR = "approved";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_APPROVAL_TIME_ATTR = "approval_time";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_APPROVED_BY_ATTR = "approved_by";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_ACTUAL_DURATION = "actual_duration";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_ASSIGNER = "assigner";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_AUTOMATIC_TASK_KEY = "automatic_task_key";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_CREATOR = "creator";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_COMPLETER = "completed_id";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_COMPLETION_DATE = "completion_date";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_ASSIGNMENT_DATE = "assignment_date";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_EXCLUDED_ID = "excluded_id";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_EXCLUDED_TIME = "excluded_time";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_DESCRIPTION = "task_description";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_ESTIMATED_DATE = "est_completion_date";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_ESTIMATED_DURATION = "est_duration";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_NUMBER = "task_number";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_PLATFORM = "platform";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_PRIORITY = "priority";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_RELEASE = "release";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_STATUS = "status";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_RESOLVER = "resolver";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_OWNER = "owner";

    /**
     * Common attribute implemented only for Tasks.
     */
    public static final String TASK_SUBSYSTEM = "task_subsys";

    /**
     * Common attribute implemented only for Change Requests objects.
     */
    public static final String CHANGE_REQUEST_SYNOPSIS = "problem_synopsis";

    /**
     * Common attribute implemented only for Change Requests objects.
     */
    public static final String CHANGE_REQUEST_STATUS = "crstatus";

    /**
     * Common attribute implemented only for Projects (Reconcile wizard).
     */
    public static final String HANDLE_SOURCE_AS = "handle_source_as";

    /**
     * Common attribute implemented only for Projects (Reconfigure form).
     */
    public static final String FILE_TRANSLATION = "file_translation";

    /**
     * Common attribute implemented only for Projects (Reconfigure form).
     */
    public static final String WA_PATH = "wa_path";

    /**
     * Common attribute implemented only for Projects (Reconfigure form).
     */
    public static final String IS_COPY_BASED_WA = "is_copy_based_wa";

    /**
     * Common attribute implemented only for Projects (Reconfigure form).
     */
    public static final String MAINTAIN_WA = "maintain_wa";

    /**
     * Common attribute implemented only for Projects (Reconfigure form).
     */
    public static final String PROJECT_SUBDIR_TEMPLATE = "project_subdir_template";

    /**
     * Special attribute that returns a Workarea being modifiable or not.
     */
    public static final String MODIFIABLE_WA = "modifiable_wa";

    /**
     * Special attribute that returns when the WAID was last updated.
     */
    public static final String WAID_TIME = "waid_time";

    /**
     * Common attribute implemented only for Project objects (Reconfigure form).
     */
    public static final String TASK_SYNOPSIS = "task_synopsis";

    /**
     * Special attribute that returns a boolean that denotes if a Task is hidden or not.
     */
    public static final String HIDDEN_TASK = "hidden_task";

    /**
     * Special attribute that returns a boolean that denotes if a Task is temporary or not.
     */
    public static final String TEMPORARY_TASK = "temporary_task";

    /**
     * Common attribute implemented only for Baselines objects.
     */
    public static final String BASELINE_BUILD = "build";

    /**
     * Common attribute implemented only for Baselines objects.
     */
    public static final String BASELINE_NAME = "name";

    /**
     * Special attribute that returns a boolean that denotes if a Project has a BOM or not.
     */
    public static final String BILL_OF_MATERIALS = "bom";

    /**
     * Special attribute that returns a boolean that denotes if a ProjectGroup is able to automatically synch with the defined Baseline.
     */
    public static final String PG_AUTO_REFRESH_BASELINE_AND_TASKS = "auto_refresh_baseline_and_tasks";

    /**
     * Special attribute that returns the ProjectGroups last synch time.
     */
    public static final String PG_REFRESH_TIME = "refresh_time";

    /**
     * Special attribute that returns the path delimeter of a Database.
     */
    public static final String DELIMITER = "delimiter";

    /**
     * Special attribute that returns a boolean that denotes if a Database allows the path delimiter "\" inside a name or not.
     */
    public static final String ALLOW_DELIMITER_IN_NAME = "allow_delimiter_in_name";

    /**
     * Special attribute that returns a String containing restricted characters in a Database.
     */
    public static final String RESTRICTED_CHARS = "restricted_chars";

    /**
     * Special attribute that returns a list of valid Roles of a Database.
     */
    public static final String ROLE_DEFINITIONS = "role_definitions";

    /**
     * Common attribute implemented only for Public Queries objects.
     */
    public static final String QUERY = "query";

    /**
     * Common attribute implemented only for Public Temp Folders objects.
     */
    public static final String FOLDER_TEMP_BUILT_IN = "system_defined";

    /**
     * Common attribute implemented only for Public Temp Folders objects.
     */
    public static final String FOLDER_TEMP_MODIFIABLE_BY = "writable_by";

    /**
     * Common attribute implemented only for Public Temp Folders objects.
     */
    public static final String FOLDER_TEMP_NAME = "name";

    /**
     * Common attribute implemented only for Public Temp Folders objects.
     */
    public static final String FOLDER_TEMP_DESCRIPTION = "description";

    /**
     * Common attribute implemented only for Public Temp Folders objects.
     */
    public static final String FOLDER_TEMP_ADD_TASKS_MANUALLY = "add_tasks_manually";

    /**
     * Common attribute implemented only for Public Temp Folders objects.
     */
    public static final String FOLDER_TEMP_QUERY = "task_query";

    /**
     * Common attribute implemented only for Public Temp Folders objects.
     */
    public static final String FOLDER_TEMP_MUST_BE_LOCAL = "must_be_local";

    /**
     * Common attribute implemented only for Process Rules objects.
     */
    public static final String PROCESS_DIAGRAM_URL = "diagram_url";

    /**
     * Common attribute implemented only for Process Rules objects.
     */
    public static final String PROCESS_RULE_VERSION_MATCHING = "baseline_version_matching";

    /**
     * Special attribute that returns a String containing the name as displayed in File Manager.
     */
    public static final String CASE_PRESERVED_NAME = "case_preserved_name";

    /**
     * Special keyword for index and query purposes. Stands for all attributes implemented for objects (without any prefix or suffixes).
     */
    public static final String OBJECTNAME_KEYWORD = "objectname";

    /**
     * Special keyword for index and query purposes. Stands for all attributes implemented for Projects (without any prefix or suffixes).
     */
    public static final String INSTANCE_KEYWORD = "instance";

    /**
     * Special keyword for index and query purposes. Stands for all attributes implemented for Tasks and CRs (without any prefix or suffixes).
     */
    public static final String TASK_KEYWORD = "task";

    /**
     * Special keyword for index and query purposes. Stands for all attributes implemented for Directories, Files and Relations (without any prefix or suffixes).
     */
    public static final String PURPOSE_KEYWORD = "purpose";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a String containing the Administrative Information of a DCM Database Definition.
     */
    public static final String DCM_DB_DEF_ADMIN_INFO = "admin_info";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns the Synergy installation directory the Database was cloned from.
     */
    public static final String DCM_DB_DEF_CCM_HOME = "ccm_home";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a String containing the Database ID.
     */
    public static final String DCM_DB_DEF_DB_ID = "db_id";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns the Database path as seen from the machine it is residing on.
     */
    public static final String DCM_DB_DEF_DB_PATH = "db_path";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns the administration details for a specific DCM Database Definition.
     */
    public static final String DCM_DB_DEF_DESCRIPTION = "description";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns the hostname where a DCM Database Definition can be accessed from.
     */
    public static final String DCM_DB_DEF_HOST = "host";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns the Database location as configured in the Database Definition.
     */
    public static final String DCM_DB_DEF_LOCATION = "location";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns the operating system where a DCM Database Definition can be accessed from.
     */
    public static final String DCM_DB_DEF_OS = "os";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns the Transfer mode of a Database Definition.
     */
    public static final String DCM_DB_DEF_TRANSFER_MODE = "transfer_mode";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns the Transfer Path of a Database Definition.
     */
    public static final String DCM_DB_DEF_TRANSFER_PATH = "xfer_path";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if Orchestrator will perform the receiving of Database Definitions or not.
     */
    public static final String DCM_DB_DEF_ASYNC_RECEIVE = "receive_async";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if Orchestrator will perform the receiving of Database Definitions or manually.
     */
    public static final String DCM_DB_DEF_AUTO_RECEIVE = "auto_receive";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if a Database Definition is compressed or not.
     */
    public static final String DCM_DB_DEF_COMPRESSED = "zip";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if a Database Definition can be generated or not.
     */
    public static final String DCM_DB_DEF_GENERATE_ALLOWED = "generate_allowed";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if a Database Definition is in a handover process or not.
     */
    public static final String DCM_DB_DEF_HANDOVER_ALLOWED = "handover_allowed";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if a Database Definition is hidden or not.
     */
    public static final String DCM_DB_DEF_HIDDEN = "hidden";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if Orchestrator is running or not.
     */
    public static final String DCM_DB_DEF_WAIT = "wait";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if Orchestrator will perform the sending of Database Definitions or not.
     */
    public static final String DCM_DB_DEF_TRANSFER = "auto_transfer";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if a Task Set allows files belonging to writable Tasks or not.
     */
    public static final String TSET_ALLOW_MODIFIABLE_TASKS = "allow_modifiable_tasks";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a String containing the Query used for selecting the Tasks in the Task Set.
     */
    public static final String TSET_CR_QUERY = "cr_query";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a List containing fully specified Folders to be used for Task Set generation.
     */
    public static final String TSET_CR_SCOPE = "cr_scope";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a List containing Folders to be used for Task Set generation. Effective when prepare and finalize are performed from different WA paths.
     */
    public static final String TSET_CUMULATIVE_CR_SCOPE = "cumulative_cr_scope";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a List containing Releases to be used for Task Set generation. Effective when prepare and finalize are performed from different WA paths.
     */
    public static final String TSET_CUMULATIVE_RELEASE_SCOPE = "cumulative_releases";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if email is generated during a finalize operation.
     */
    public static final String TSET_EMAIL = "email";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a String containing the name of a User-Defined Mail class that will be used for Task Set generation.
     */
    public static final String TSET_EMAIL_POLICY = "email_policy";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if the DCM Database is excluded from the Task Set or not.
     */
    public static final String TSET_EXCLUDE_DB_INFO = "exclude_db_info";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if Foreign Purpose objects are excluded from Task Set generation.
     */
    public static final String TSET_EXCLUDE_FOREIGN = "exclude_foreign";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a List containing the products that will be excluded from Task Set generation.
     */
    public static final String TSET_EXCLUDE_PRODUCTS = "exclude_products";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if typedef objects are excluded from Task Set generation.
     */
    public static final String TSET_EXCLUDE_TYPEDEFS = "exclude_typedefs";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a List containing object types,that will be excluded from Task Set generation.
     */
    public static final String TSET_EXCLUDE_TYPES = "exclude_types";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a String containing the directory where the finished Task Set is located.
     */
    public static final String TSET_GENERATE_DIR = "generate_dir";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a String containing the Query used for selecting the Releases in the Task Set.
     */
    public static final String TSET_RELEASE_QUERY = "release_query";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a List containing fully specified Releases to be used for Task Set generation.
     */
    public static final String TSET_RELEASE_SCOPE = "release_scope";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns the name of a certain Task Set.
     */
    public static final String TSET_NAME = "tset_name";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if the Task Set references are fully expanded or not.
     */
    public static final String TSET_FULLY_EXPAND_RP = "fully_expand_rp";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if the Task Set includes baseline projects or not.
     */
    public static final String TSET_INCLUDE_BASELINES = "include_baselines";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if the Task Set will contain parallel objects or not.
     */
    public static final String TSET_LOCAL_PARALLEL = "local_parallel";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if modifiable objects will be included in the Task Set or not.
     */
    public static final String TSET_ALLOW_MODIFIABLE_SOURCE = "allow_modifiable_source";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if modifiable Prep Products will be included in the Task Set or not.
     */
    public static final String TSET_ALLOW_PREP_PRODUCTS = "allow_prep_products";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes the progress of Task Set creation.
     */
    public static final String TSET_RECOMPUTE_NEEDED = "recompute_needed";

    /**
     * Special Family Manger (FMG) attribute that returns a boolean that denotes if a Commit task is created on an associated Trigger.
     */
    public static final String AUTO_CREATE_COMPONENT_TASKS = "auto_create_component_tasks";

    /**
     * Common attribute implemented only for Task objects.
     */
    public static final String TASK_COMPONENT_TYPE = "component_type";

    /**
     * Common attribute implemented only for type definition objects.
     */
    public static final String SUPER_TYPE = "super_type";

    /**
     * Common attribute implemented only for type definition objects.
     */
    public static final String TYPE_DESCRIPTION = "type_description";

    /**
     * Common attribute implemented only for Release Definition objects (Component_Defn).
     */
    public static final String SOURCE_TEMPLATE = "source_init";

    /**
     * Common attribute that returns the ranges set in a database where specific keywords will be expanded.
     */
    public static final String RANGE_FOR_KEYWORD_EXPANSION = "range_for_keyword_expand";

    /**
     * Common attribute that returns a match string for UNIX objects.
     */
    public static final String UNIX_FILE_MATCH = "unix_file_match";

    /**
     * Common attribute that returns a match string for Windows objects.
     */
    public static final String WINDOWS_FILE_MATCH = "win_file_match";

    /**
     * Common attribute that returns a ignore string for UNIX objects.
     */
    public static final String UNIX_FILE_IGNORE = "unix_file_ignore";

    /**
     * Common attribute that returns a ignore string for Windows objects.
     */
    public static final String WINDOWS_FILE_IGNORE = "win_file_ignore";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if it is permitted to check in Parallel Tasks using multiple users or not.
     */
    public static final String PARALLEL_CI_PERMITTED = "parallel_promote";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if it is permitted to check out Parallel Tasks using multiple users or not.
     */
    public static final String PARALLEL_CO_PERMITTED = "parallel_create";

    /**
     * Special Distributed Concurrent Management (DCM) attribute that returns a boolean that denotes if the Task Set will call the Reconcile operation to distribute the Task Set contents as Active or not.
     */
    public static final String IS_ACTIVE = "is_active";

    /**
     * This is a private constructor. It is not intended to be called by the user. It raises a runtime exception if called.
     */
    private AttributeName() {
        throw new RuntimeException("Do not create instances of "+this.getClass().getName());
    }
}
