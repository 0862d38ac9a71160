/*
 * Shows the properties of one CM object or project read over a named server connection, and lets
 * the user view release, platform, purpose, version and comment, and link or unlink tasks.
 * createControl builds four widget groups first and then runs setData under a busy cursor, because
 * every fill method writes into those widgets. setData takes the connection name and the isProject
 * flag from the parent CMSObjectPropertiesWizard and runs fillProjectInfo or fillObjectInfo. Both
 * read the attributes through queryObjectDetails, fill the release and platform combos, and then
 * enable or disable editing by status. The task buttons call the server directly and update the
 * list widget only after the call succeeds.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * The first page of the Object Properties wizard
 * 
 *
 */
public class CMSObjectPropertiesWizardFirstPage extends WizardPage{

	/**
	 * Set by the constructor, then replaced in setData by the wizard's own _connectionName. Every
	 * server lookup on this page uses this field.
	 */
	String _connectionName="";

	/**
	 * Widget fields stay null until the matching set...Fields method runs inside createControl.
	 * The ...LabelValue labels show the fetched attribute values.
	 */
	Label connectionLabel,connectionLabelValue,nameLabel,nameLabelValue,statusLabel,statusLabelValue;
	Label ownerLabel,ownerLabelValue,typeLabel,typeLabelValue,dateCreatedLabel,dateCreatedLabelValue;
	Label dateModifiedLabel,dateModifiedLabelValue,instanceLabel,instanceLabelValue;
	Label releaseLabel,platformLabel,purposeLabel,versionLabel;
	/**
	 * Read-only combos. Item 0 of the release and platform combos is always the literal "Any".
	 */
	Combo releaseCombo,platformCombo,purposeCombo;
	Text versionText;
	/**
	 * The three apply... check boxes are disabled for plain objects in fillObjectInfo. isProduct
	 * is hidden for projects.
	 */
	Button applyRelease,applyPlatform,applyPurpose,isProduct;
	Text commentsText;
	List taskList;
	Button addTask,removeTask,showTask;

	/**
	 * Current release, platform and purpose as read from the server in queryObjectDetails. The
	 * fill...List methods use them to choose the combo selection, or append them when they are not
	 * in the server list.
	 */
	public String platform="";
	public String release="";
	public String purpose="";

	/**
	 * Raw attribute strings from queryObjectDetails. _status and _type decide what disableUpdate
	 * locks, and _created and _modified are reformatted as dates.
	 */
	String _name="";
	String _status="";
	String _owner="";
	String _type="";
	String _created="";
	String _modified="";
	String _instance="";
	public String _comment="";
	/**
	 * Comma-separated task numbers as returned by the server. The value "<void>" means there are
	 * none.
	 */
	String _taskString="";
	/**
	 * Tokens split from _taskString at load time. addTask and removeTask change only the taskList
	 * widget, not this list.
	 */
	ArrayList<String> _taskList=new ArrayList<String>();

	/**
	 * Set to true only when the is_product attribute contains "TRUE". Nothing on this page sets it
	 * back to false.
	 */
	public boolean _isproduct=false;
	public String _version="";

	/**
	 * Every entry from getValidPurposes. getAllPurposes clears and refetches it on each
	 * fillPurposeList call. The text after ':' in an entry becomes the combo data for the matching
	 * purpose.
	 */
	ArrayList<String> allPurposes = new ArrayList<String>();
	/**
	 * Caches purpose lists by release tag for the lifetime of this page, so each release is
	 * queried at most once unless the server returned null for it.
	 */
	Hashtable<String,ArrayList<String>> releasePurposes = new Hashtable<String,ArrayList<String>>();

	/**
	 * The connectioname argument is only a starting value, because setData overwrites
	 * _connectionName from the wizard before any server call.
	 */
	public CMSObjectPropertiesWizardFirstPage(String pageName, String title,ImageDescriptor titleImage,String connectioname) {

		super(pageName, title,titleImage);
		// The title argument also becomes the description, and pageName is then set as the
		// displayed title, replacing the title passed to super.
		setDescription(title);
		setTitle(pageName);
		_connectionName=connectioname;
	}

	/**
	 * 
	 * @return status
	 * Retrieves the form parameters from the parent
	 */
	int setData(){
		// Returns -1 when the page has no wizard or the chosen fill step fails, and 0 otherwise.
		// createControl ignores the result, so on failure the widgets keep whatever was filled
		// before the failing step.
		CMSObjectPropertiesWizard wiz = (CMSObjectPropertiesWizard)getWizard();
		if (wiz==null) return -1;

		_connectionName = wiz._connectionName;
		// Projects and plain objects take different paths. Only the project path fills the purpose
		// combo and keeps the apply check boxes enabled.
		if (wiz.isProject==true){
			if (fillProjectInfo(_connectionName) == false) return -1;
		}else{
			if (fillObjectInfo(_connectionName) == false) return -1;
		}
		return 0;
	}

	/**
	 * 
	 * @return four-part name
	 * Retrieves the object four-part-name (used to identify object)
	 */
	String getFourPartName(){
		// Returns the wizard's fourPartName, or "" when there is no wizard. Callers treat an empty
		// result as "no object" and stop.
		CMSObjectPropertiesWizard wiz = (CMSObjectPropertiesWizard)getWizard();
		if (wiz==null) return "";

		if (wiz.fourPartName.length() > 0) return wiz.fourPartName;
		if (_connectionName == null || _connectionName.length() == 0) return "";
		
		return wiz.fourPartName;
	}


	/**
	 * 
	 * @param connectionName
	 * Fill all the info for a project object
	 */
	boolean fillProjectInfo(String connectionName){ 
		// Order matters: queryObjectDetails must run first, because it sets release, platform,
		// purpose and _status, which the combo fills and the status check below read.
		CMSObjectPropertiesWizard wiz = (CMSObjectPropertiesWizard)getWizard(); 
		if (wiz==null) return false;

		String fourPartName = getFourPartName();
		if (fourPartName.length()<=0) return false;
		if (queryObjectDetails(fourPartName) == false) return false;

		// fillPurposeList reads releaseCombo's text, so it has to follow fillReleaseList. With the
		// release set to "Any" it shows every purpose, otherwise the purposes for that release.
		if (fillReleaseList(_connectionName) == false) return false;
		if (fillPlatformList(_connectionName) == false) return false;
		if (fillPurposeList(_connectionName) == false) return false;

		// Is Product applies only to plain objects, so the box is hidden for projects rather than
		// disabled.
		isProduct.setVisible(false);
		
		// Only the statuses working, prep, visible, shared and public allow edits. Any other
		// value, such as an empty status, locks the task buttons and marks the page incomplete.
		if (((_status.compareTo("working")==0) || (_status.compareTo("prep")==0) 
				|| (_status.compareTo("visible")==0) || (_status.compareTo("shared")==0)
				|| (_status.compareTo("public")==0) )){
			disableUpdate(false);
		}else{
			disableUpdate(true);
		}
		return true;
	}

	/**
	 * 
	 * @param connectionName
	 * Fill all the info for an object
	 */
	boolean fillObjectInfo(String connectionName){
		
		// Follows the same steps as fillProjectInfo, except that the purpose list is never filled
		// and the is_product attribute is read as well.
		CMSObjectPropertiesWizard wiz = (CMSObjectPropertiesWizard)getWizard(); 
		if (wiz==null) return false;

		String fourPartName = getFourPartName();
		if (fourPartName.length()<=0) return false;
		if (queryObjectDetails(fourPartName) == false) return false;

		// fillPurposeList is not called on this path, so purposeCombo keeps no items for plain
		// objects.
		if (fillReleaseList(_connectionName) == false) return false;
		if (fillPlatformList(_connectionName) == false) return false;

		CMApi api=null;
		try {
			api = UIPlugin.getCCMObject( connectionName );
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return false;
		}

		// getAttrValue returns an array, and only its first element is examined below.
		String is_prod_value[]=null;

		try {
			is_prod_value = api.getAttrValue(_connectionName, "is_product", fourPartName);
		} catch (CmsException e) {
			UIPlugin.reportMessage("Cannot get the is_product attribute value. See log for more details.",Message.ERROR);
			UIPlugin.logMessage("Cannot get the is_product attribute value. "+e.toString(),this.getClass().getName(),Message.ERROR);
			return false;
		} catch (BlankPasswordException e) {
			UIPlugin.reportMessage("Cannot get the is_product attribute value. See log for more details.",Message.ERROR);
			UIPlugin.logMessage("Cannot get the is_product attribute value. "+e.toString(),this.getClass().getName(),Message.ERROR);
			return false;
		}
		// Disabling purposeCombo also stops the release combo's selection listener from refilling
		// purposes, because that listener checks getEnabled first.
		purposeCombo.setEnabled(false);

		String isProductValue = is_prod_value[0];
		// The check is a case-sensitive substring test, so a value such as "TRUE" or "xTRUEx"
		// ticks the box, while "true" does not.
		if (isProductValue.indexOf("TRUE") >= 0){
			isProduct.setSelection(true);
			_isproduct=true;
		}

		// Plain objects cannot push release, platform or purpose changes to subprojects, so all
		// three apply boxes are disabled.
		applyRelease.setEnabled(false);
		applyPlatform.setEnabled(false);
		applyPurpose.setEnabled(false);

		// Uses the same status whitelist as fillProjectInfo, with the branches written in reverse
		// order.
		if( !( (_status.compareTo("working")==0) || (_status.compareTo("prep")==0) 
				|| (_status.compareTo("visible")==0) || (_status.compareTo("shared")==0)
				|| (_status.compareTo("public")==0) )){
			disableUpdate(true);
		}else{
			disableUpdate(false);
		}
		return true;
	}

	/**
	 * 
	 * @param state
	 * Disables updates when the status does not allow them
	 */
	void disableUpdate(boolean state){
		// true disables the Add and Remove task buttons and the Is Product box, and marks the page
		// incomplete. false only disables Is Product when the type is "dir". Neither branch
		// enables anything again.
		if (state){
			addTask.setEnabled(false);
			removeTask.setEnabled(false);
			isProduct.setEnabled(false);
			setPageComplete(false);
		}else {
			// Directories cannot be marked as products even when their status allows edits.
			if (_type.compareTo("dir")==0) isProduct.setEnabled(false);
		}
	}

	/** 
	 * 
	 * @param fpname
	 * @return boolean
	 * Retrieve the object details
	 */
	boolean queryObjectDetails(String fpname){

		// The object is identified by getFourPartName, not by the fpname argument.
		String fourPartName = getFourPartName();

		CMApi api=null;
		try {
			api = UIPlugin.getCCMObject( _connectionName );
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return false;
		}
		// The returned array is read by position, so it must keep this order of 13 names. Index 0
		// is name, index 12 is comment. Adding or reordering a name means updating the assignments
		// below.
		String[] attrs = {"name","version","type","instance","owner","status","release","platform","purpose","create_time","modify_time","task","comment"};
		try {
			attrs = api.getObjectPropertiesFromFourPartName(_connectionName,fourPartName,attrs);
		} catch (CmsException e) {
			UIPlugin.reportMessage("Cannot retrieve object details. Check connection. See log for more details.",Message.ERROR);
			UIPlugin.logMessage("Cannot retrieve object details. Check connection. "+e.toString(),this.getClass().getName(),Message.ERROR);
			return false;
		} catch (BlankPasswordException e) {
			UIPlugin.reportMessage("Cannot retrieve object details. Check connection. See log for more details.",Message.ERROR);
			UIPlugin.logMessage("Cannot retrieve object details. Check connection. "+e.toString(),this.getClass().getName(),Message.ERROR);
			return false;
		}

		// Public fields release, platform and purpose are set here, before fillReleaseList and the
		// other fill methods select from them.
		_name=attrs[0];
		_version=attrs[1];
		_type=attrs[2];
		_instance=attrs[3];
		_owner=attrs[4];
		_status=attrs[5];
		release=attrs[6];
		platform=attrs[7];
		purpose=attrs[8];
		_created=attrs[9];
		_modified=attrs[10];
		_taskString=attrs[11];
		_comment=attrs[12];

		// Tokens are not trimmed. For example, "12,15" adds "12" and "15", while "12, 15" adds
		// "12" and " 15". Each token goes to both the widget and _taskList.
		if ((_taskString.length() > 0) && (_taskString.compareTo("<void>")!=0)){ 
			StringTokenizer st = new StringTokenizer(_taskString,",");
			while (st.hasMoreTokens()){
				String temp = st.nextToken();
				taskList.add(temp);
				_taskList.add(temp);
			}
		}

		connectionLabelValue.setText(_connectionName);
		nameLabelValue.setText(_name);
		statusLabelValue.setText(_status);
		ownerLabelValue.setText(_owner);
		typeLabelValue.setText(_type);
		// Both parse and format use the no-argument SimpleDateFormat, whose pattern is the
		// default-locale short date and time. A value that parses is therefore rewritten in that
		// same pattern. On ParseException the raw text is kept and an error is reported, but the
		// method still returns true.
		SimpleDateFormat fmt = new SimpleDateFormat();
		Date date = null;

		if (_created.length() > 0){
			try{
				date = fmt.parse(_created);
				SimpleDateFormat fmt2 = new SimpleDateFormat();
				_created = fmt2.format(date);
			}catch (ParseException e) {
				UIPlugin.reportMessage("Unable to format the date information. See log for more details.",Message.ERROR);
				UIPlugin.logMessage("Unable to format data information. "+e.toString(),this.getClass().getName(),Message.ERROR);
			}
		}
		// Set whether or not the reformatting succeeded, so the label always shows either the
		// reformatted or the raw value.
		dateCreatedLabelValue.setText(_created);

		if (_modified.length() > 0){
			try{
				date = fmt.parse(_modified);
				SimpleDateFormat fmt2 = new SimpleDateFormat();
				_modified = fmt2.format(date);
			}catch (ParseException e) {
				UIPlugin.reportMessage("Unable to format the date information. See log for more details.",Message.ERROR);
				UIPlugin.logMessage("Unable to format the date information. "+e.toString(),this.getClass().getName(),Message.ERROR);
			}
		}
		dateModifiedLabelValue.setText(_modified);
		instanceLabelValue.setText(_instance);

		commentsText.setText(_comment);
		versionText.setText(_version);

		// A project's version cannot be edited here. Other types keep the version field editable.
		if (_type.compareTo("project")==0){ 
			versionText.setEditable(false);
		}
		
		return true;
	}

	/** 
	 * 
	 * @param connectionName
	 * @return
	 * Fill the Release list 
	 */
	boolean fillReleaseList(String connectionName){
		// The upper-cased connection name is the key into the plugin-wide release map, so names
		// that differ only in case share one entry.
		String mapKey = connectionName.toUpperCase();
		String[] releases=new String[0];

		// Releases are always fetched from the server. The map is only written here, never read,
		// unlike the platform map in fillPlatformList.
		CMApi api=null;
		try {
			api = UIPlugin.getCCMObject( connectionName );
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return false;
		}

		try {
			releases = api.getReleases(connectionName);
		}catch (CmsException e) {
			UIPlugin.traceMessage("Error getting release values from database",this.getClass().getName());
			UIPlugin.reportMessage("Error getting release values from database. See log for more details.",Message.ERROR);
			UIPlugin.logMessage("Error getting release values from database. "+e.toString(),this.getClass().getName(),Message.ERROR);
			return false;
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error getting release values from database",this.getClass().getName());
			UIPlugin.reportMessage("Error getting release values from database. See log for more details.",Message.ERROR);
			UIPlugin.logMessage("Error getting release values from database. "+e.toString(),this.getClass().getName(),Message.ERROR);
			return false;
		}
		// An empty release list fails the whole fill path, so setData returns -1 and the later
		// fill steps do not run.
		if (releases.length <= 0) return false;

		UIPlugin.getDefault().getTaskReleaseMap().put(mapKey,releases);
		// Items are rebuilt from scratch each time, with "Any" at index 0, which is selected until
		// the match below.
		releaseCombo.removeAll();
		releaseCombo.add("Any");
		releaseCombo.select(0);
		String temp;
		// Entries with zero length are skipped, and every other entry is trimmed before it is
		// added.
		for (int i=0; i<releases.length; i++){
			temp = releases[i];
			if (temp.length() > 0){
				temp = temp.trim();
				releaseCombo.add(temp);
			}
		}
		// Selection rule: select an exact match, select "Any" when release is empty, or otherwise
		// append release and select it. For example, with release "2.0" and the server list
		// ["1.0","1.1"], the items become Any, 1.0, 1.1, 2.0 and index 3 is selected.
		int k = releaseCombo.indexOf(release);
		if (k >=0 ) releaseCombo.select(k);
		else if (release.length() < 1) releaseCombo.select(0);
		else{
			releaseCombo.add(release);
			releaseCombo.select(releaseCombo.getItemCount()-1);
		}
		return true;
	}

	/**
	 * 
	 * @param connectionName
	 * @return 
	 * Fill the platform list
	 */
	boolean fillPlatformList(String connectionName){
		// Uses the same upper-cased key as fillReleaseList, but this map is read first and the
		// server is queried only on a cache miss.
		String mapKey = connectionName.toUpperCase();
		String[] platforms=new String[0];
		// A cached array from an earlier page or wizard is reused as-is, so a platform added on
		// the server is not seen until the map entry is replaced.
		platforms = UIPlugin.getDefault().getTaskPlatformMap().get(mapKey);

		CMApi api=null;
		try {
			api = UIPlugin.getCCMObject( connectionName );
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return false;
		}

		// Only a non-empty server result is stored. An empty one returns false and leaves the
		// cache unset, so the next call queries again.
		if (platforms == null){
			try {
				platforms = api.getTaskPlatformList(connectionName);
			} catch (CmsException e) {
				UIPlugin.traceMessage("Error getting platform values from database",this.getClass().getName());
				UIPlugin.reportMessage("Error getting platform values from database. See log for more details.",Message.ERROR);
				UIPlugin.logMessage("Error getting platform values from database. "+e.toString(),this.getClass().getName(),Message.ERROR);
				return false;
			} catch (BlankPasswordException e) {
				UIPlugin.traceMessage("Error getting platform values from database",this.getClass().getName());
				UIPlugin.reportMessage("Error getting platform values from database. See log for more details.",Message.ERROR);
				UIPlugin.logMessage("Error getting platform values from database. "+e.toString(),this.getClass().getName(),Message.ERROR);
				return false;
			}

			// Failing here aborts the fill path in the same way as an empty release list.
			if (platforms.length <= 0) return false;
			UIPlugin.getDefault().getTaskPlatformMap().put(mapKey,platforms);
		}

		// Uses the same item and selection rules as fillReleaseList. "Any" at index 0 is selected
		// when platform is empty, and an unknown platform is appended and selected.
		platformCombo.removeAll();
		platformCombo.add("Any");
		String temp;
		for (int i=0; i<platforms.length; i++){
			temp = platforms[i];
			if (temp.length() > 0){
				temp = temp.trim();
				platformCombo.add(temp);
			}
		}
		int k = platformCombo.indexOf(platform);
		if (k >=0 ) platformCombo.select(k);
		else if (platform.length() < 1) platformCombo.select(0);
		else{
			platformCombo.add(platform);
			platformCombo.select(platformCombo.getItemCount()-1);
		}
		return true;
	}

	/**
	 * 
	 * @param connectionName
	 * @return
	 * Fill the purpose list
	 */
	boolean fillPurposeList(String connectionName){
		
		// The combo is cleared first, so every early return leaves it empty.
		purposeCombo.removeAll();
		// The release combo's current text decides the source of purposes: "Any" uses the full
		// list, and any other tag uses the per-release list.
		String releaseTag = releaseCombo.getText();
		if (releaseTag == null) return false;

		CMApi api=null;
		try {
			api = UIPlugin.getCCMObject( connectionName );
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return false;
		}

		// Refreshes allPurposes on every call, because fillPurposes uses it to derive each item's
		// data value, even for per-release lists.
		getAllPurposes(connectionName);
		if (releaseTag.compareTo("Any")==0) fillPurposes(allPurposes);
		else{
			ArrayList<String> rlist=null;
			// A cached list for this tag skips the server call. Entries are stored as their
			// toString values.
			rlist = releasePurposes.get(releaseTag);
			if (rlist==null){
				java.util.List plist=null;
				try {
					plist = api.getPurposesforReleaseForUser(connectionName,releaseTag);
				} catch (CmsException e) {
					UIPlugin.traceMessage("Error getting purpose list from database",this.getClass().getName());
					UIPlugin.reportMessage("Error getting purpose list from database. See log for more details.",Message.ERROR);
					UIPlugin.logMessage("Error getting purpose list from database. "+e.toString(),this.getClass().getName(),Message.ERROR);
					return false;
				} catch (BlankPasswordException e) {
					UIPlugin.traceMessage("Error getting purpose list from database",this.getClass().getName());
					UIPlugin.reportMessage("Error getting purpose list from database. See log for more details.",Message.ERROR);
					UIPlugin.logMessage("Error getting purpose list from database. "+e.toString(),this.getClass().getName(),Message.ERROR);
					return false;
				}
				// A null list from the server shows every purpose and returns true. Nothing is
				// cached, so choosing the release again queries the server again.
				if (plist == null){
					fillPurposes(allPurposes);
					return true;
				}
				// Elements of the server list are converted with toString, so any element type is
				// accepted.
				rlist = new ArrayList<String>();
				String pstr;
				for (int i=0; i<plist.size(); i++){
					pstr = plist.get(i).toString();
					rlist.add(pstr);
				}
				// Only non-null server results are cached. The null case above returns before this
				// line.
				releasePurposes.put(releaseTag,rlist);
			}
			fillPurposes(rlist);
		}
		return true;
	}

	/**
	 * For each name, the data is the text after the first ':' of the first allPurposes entry that
	 * starts with that name. For example, name "A" with entry "A:x" gets data "x", and a name with
	 * no matching entry keeps itself as data. The match is a prefix test, so "A" would also match
	 * an earlier entry "AB:y".
	 */
	private void fillPurposes(ArrayList plist){
		
		purposeCombo.removeAll();
		String purposeName;
		String data;
		int sel=0;

		for(int i=0; i<plist.size(); i++){
			purposeName = plist.get(i).toString();
			data = purposeName;

			// Use the text after ':' of the matching full purpose entry as data
			Iterator iter = allPurposes.iterator();
			while(iter.hasNext()){
				String obj =(String) iter.next();
				// When the matching entry has no ':', indexOf returns -1 and substring(0) keeps
				// the whole entry as the data.
				if (obj.indexOf(purposeName)==0){
					data = obj.substring(obj.indexOf(":")+1);
					break;
				}
			}
			// Data is stored under the purpose name as key, so two items with the same name share
			// one data value.
			purposeCombo.add(purposeName);
			purposeCombo.setData(purposeName,data);
			// The item equal to purpose, or a full entry starting with purpose followed by ':',
			// is selected. With no match item 0 stays selected.
			if (purposeName.equals(purpose) || purposeName.startsWith(purpose+":")) sel=i;
		}
		// select(0) on an empty combo selects nothing, which is the result when plist is empty.
		purposeCombo.select(sel);
	}

	/**
	 * On any failure allPurposes stays empty after the clear, so fillPurposes then uses each name
	 * itself as its data value.
	 */
	private void getAllPurposes(String connectionName){

		allPurposes.clear();
		java.util.List plist=null;

		CMApi api=null;
		try {
			api = UIPlugin.getCCMObject( connectionName );
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return;
		}

		try{
			plist = api.getValidPurposes(connectionName);
		}catch (CmsException e) {
			UIPlugin.traceMessage("Error getting purpose list from database",this.getClass().getName());
			UIPlugin.reportMessage("Error getting purpose list from database. See log for more details.",Message.ERROR);
			UIPlugin.logMessage("Error getting purpose list from database. "+e.toString(),this.getClass().getName(),Message.ERROR);
			return;
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error getting purpose list from database",this.getClass().getName());
			UIPlugin.reportMessage("Error getting purpose list from database. See log for more details.",Message.ERROR);
			UIPlugin.logMessage("Error getting purpose list from database. "+e.toString(),this.getClass().getName(),Message.ERROR);
			return;
		}

		String pstr;
		// Entries are stored by toString in server order, and fillPurposes relies on that order
		// when it picks the first prefix match.
		for (int i=0; i<plist.size(); i++){
			pstr = plist.get(i).toString();
			allPurposes.add(pstr);
		}
	}

	/**
	 * 
	 * @param group
	 * Sets comment fields
	 */
	
	void setCommentFields(Composite group){
		// The comment box fills the whole group with a 5-pixel inset on every side.
		commentsText = new Text(group,SWT.BORDER | SWT.MULTI | SWT.WRAP);
		FormData commentsTextFD = new FormData();
		commentsTextFD.left = new FormAttachment(0,5);
		commentsTextFD.top = new FormAttachment(0,5);
		commentsTextFD.right = new FormAttachment(100,-5);
		commentsTextFD.bottom = new FormAttachment(100,-5);
		commentsText.setLayoutData(commentsTextFD);
	}

	/**
	 * 
	 * @param group
	 * Sets basic fields
	 */
	
	void setBasicFields(Composite group){
		// The colour is created with a null device and disposed when this group is disposed, so
		// each setup method owns its own colour.
		final Color clr = new Color(null,new RGB(0,0,220));
		group.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				clr.dispose();
			}
		});
		// Each row pairs a captioned label at x=5 with a value label starting at x=85. Rows are 23
		// pixels apart: 5, 28, 51, 74, 97, 120, 143 and 166.
		connectionLabel = new Label(group,SWT.SHADOW_IN);
		connectionLabel.setText("Connection:");
		connectionLabel.setForeground(clr);

		connectionLabelValue = new Label(group,SWT.SHADOW_IN);
		FormData connectionLabelFD = new FormData();
		connectionLabelFD.left = new FormAttachment(0,5);
		connectionLabelFD.top = new FormAttachment(0,5);
		connectionLabel.setLayoutData(connectionLabelFD);

		FormData connectionLabelValueFD = new FormData();
		connectionLabelValueFD.left = new FormAttachment(0,85);
		connectionLabelValueFD.right = new FormAttachment(100,0);
		connectionLabelValueFD.top = new FormAttachment(0,5);
		connectionLabelValue.setLayoutData(connectionLabelValueFD);

		nameLabel = new Label(group,SWT.SHADOW_IN);
		nameLabel.setText("Name:");
		nameLabel.setForeground(clr);

		nameLabelValue = new Label(group,SWT.SHADOW_IN);
		FormData nameLabelFD = new FormData();
		nameLabelFD.left = new FormAttachment(0,5);
		nameLabelFD.top = new FormAttachment(0,28);
		nameLabel.setLayoutData(nameLabelFD);

		FormData nameLabelValueFD = new FormData();
		nameLabelValueFD.left = new FormAttachment(0,85);
		nameLabelValueFD.right = new FormAttachment(100,0);
		nameLabelValueFD.right = new FormAttachment(100,-1);
		nameLabelValueFD.top = new FormAttachment(0,28);
		nameLabelValue.setLayoutData(nameLabelValueFD);

		statusLabel = new Label(group,SWT.SHADOW_IN);
		statusLabel.setText("Status:");
		statusLabel.setForeground(clr);

		statusLabelValue = new Label(group,SWT.SHADOW_IN);
		FormData statusLabelFD = new FormData();
		statusLabelFD.left = new FormAttachment(0,5);
		statusLabelFD.top = new FormAttachment(0,51);
		statusLabel.setLayoutData(statusLabelFD);

		FormData statusLabelValueFD = new FormData();
		statusLabelValueFD.left = new FormAttachment(0,85);
		statusLabelValueFD.right = new FormAttachment(100,0);
		statusLabelValueFD.top = new FormAttachment(0,51);
		statusLabelValue.setLayoutData(statusLabelValueFD);

		ownerLabel = new Label(group,SWT.SHADOW_IN);
		ownerLabel.setText("Owner:");
		ownerLabel.setForeground(clr);

		ownerLabelValue = new Label(group,SWT.SHADOW_IN);
		FormData ownerLabelFD = new FormData();
		ownerLabelFD.left = new FormAttachment(0,5);
		ownerLabelFD.top = new FormAttachment(0,74);
		ownerLabel.setLayoutData(ownerLabelFD);

		FormData ownerLabelValueFD = new FormData();
		ownerLabelValueFD.left = new FormAttachment(0,85);
		ownerLabelValueFD.right = new FormAttachment(100,0);
		ownerLabelValueFD.top = new FormAttachment(0,74);
		ownerLabelValue.setLayoutData(ownerLabelValueFD);

		typeLabel = new Label(group,SWT.SHADOW_IN);
		typeLabel.setText("Type:");
		typeLabel.setForeground(clr);

		typeLabelValue = new Label(group,SWT.SHADOW_IN);
		FormData typeLabelFD = new FormData();
		typeLabelFD.left = new FormAttachment(0,5);
		typeLabelFD.top = new FormAttachment(0,97);
		typeLabel.setLayoutData(typeLabelFD);

		FormData typeLabelValueFD = new FormData();
		typeLabelValueFD.left = new FormAttachment(0,85);
		typeLabelValueFD.right = new FormAttachment(100,0);
		typeLabelValueFD.top = new FormAttachment(0,97);
		typeLabelValue.setLayoutData(typeLabelValueFD);

		instanceLabel = new Label(group,SWT.SHADOW_IN);
		instanceLabel.setText("Instance:");
		instanceLabel.setForeground(clr);

		instanceLabelValue = new Label(group,SWT.SHADOW_IN);
		FormData instanceLabelFD = new FormData();
		instanceLabelFD.left = new FormAttachment(0,5);
		instanceLabelFD.top = new FormAttachment(0,120);
		instanceLabel.setLayoutData(instanceLabelFD);

		FormData instanceLabelValueFD = new FormData();
		instanceLabelValueFD.left = new FormAttachment(0,85);
		instanceLabelValueFD.right = new FormAttachment(100,0);
		instanceLabelValueFD.top = new FormAttachment(0,120);
		instanceLabelValue.setLayoutData(instanceLabelValueFD);

		dateCreatedLabel = new Label(group,SWT.SHADOW_IN);
		dateCreatedLabel.setText("Created:");
		dateCreatedLabel.setForeground(clr);

		dateCreatedLabelValue = new Label(group,SWT.SHADOW_IN);
		FormData dateCreatedLabelFD = new FormData();
		dateCreatedLabelFD.left = new FormAttachment(0,5);
		dateCreatedLabelFD.top = new FormAttachment(0,143);
		dateCreatedLabel.setLayoutData(dateCreatedLabelFD);

		FormData dateCreatedLabelValueFD = new FormData();
		dateCreatedLabelValueFD.left = new FormAttachment(0,85);
		dateCreatedLabelValueFD.right = new FormAttachment(100,0);
		dateCreatedLabelValueFD.top = new FormAttachment(0,143);
		dateCreatedLabelValue.setLayoutData(dateCreatedLabelValueFD);

		dateModifiedLabel = new Label(group,SWT.SHADOW_IN);
		dateModifiedLabel.setText("Modified:");
		dateModifiedLabel.setForeground(clr);

		dateModifiedLabelValue = new Label(group,SWT.SHADOW_IN);
		FormData dateModifiedLabelFD = new FormData();
		dateModifiedLabelFD.left = new FormAttachment(0,5);
		dateModifiedLabelFD.top = new FormAttachment(0,166);
		dateModifiedLabel.setLayoutData(dateModifiedLabelFD);

		FormData dateModifiedLabelValueFD = new FormData();
		dateModifiedLabelValueFD.left = new FormAttachment(0,85);
		dateModifiedLabelValueFD.right = new FormAttachment(100,0);
		dateModifiedLabelValueFD.top = new FormAttachment(0,166);
		dateModifiedLabelValue.setLayoutData(dateModifiedLabelValueFD);
	}

	/**
	 * 
	 * @param group
	 * Sets the selection fields
	 */
	
	void setSelectionFields(Composite group){
		// Rows here are 25 pixels apart, from 5 to 155, and input widgets start at x=65. Each
		// combo row is followed by its Apply to Subprojects box.
		final Color clr = new Color(null,new RGB(0,0,220));
		group.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				clr.dispose();
			}
		});

		releaseLabel = new Label(group,SWT.SHADOW_IN);
		releaseLabel.setText("Release:");
		releaseLabel.setForeground(clr);

		FormData releaseLabelFD = new FormData();
		releaseLabelFD.left = new FormAttachment(0,5);
		releaseLabelFD.top = new FormAttachment(0,5);
		releaseLabel.setLayoutData(releaseLabelFD);

		releaseCombo = new Combo(group,SWT.READ_ONLY);
		FormData releaseComboFD = new FormData();
		releaseComboFD.left = new FormAttachment(0,65);
		releaseComboFD.right = new FormAttachment(100,-5);
		releaseComboFD.top = new FormAttachment(0,5);
		releaseCombo.setLayoutData(releaseComboFD);
		// Changing the release refreshes purposes only while purposeCombo is enabled, which
		// fillObjectInfo turns off for plain objects.
		releaseCombo.addSelectionListener(
				new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
						if (purposeCombo.getEnabled() ==true) fillPurposeList(_connectionName);
					}
				}
		);

		applyRelease = new Button(group,SWT.CHECK);
		applyRelease.setText("Apply to Subprojects");
		FormData applyReleaseFD = new FormData();
		applyReleaseFD.left = new FormAttachment(0,65);
		applyReleaseFD.top = new FormAttachment(0,30);
		applyRelease.setLayoutData(applyReleaseFD);

		platformLabel = new Label(group,SWT.SHADOW_IN);
		platformLabel.setText("Platform:");
		platformLabel.setForeground(clr);
		FormData platformLabelFD = new FormData();
		platformLabelFD.left = new FormAttachment(0,5);
		platformLabelFD.top = new FormAttachment(0,55);
		platformLabel.setLayoutData(platformLabelFD);

		platformCombo = new Combo(group,SWT.READ_ONLY);
		FormData platformComboFD = new FormData();
		platformComboFD.left = new FormAttachment(0,65);
		platformComboFD.top = new FormAttachment(0,55);
		platformComboFD.right = new FormAttachment(100,-5);
		platformCombo.setLayoutData(platformComboFD);

		applyPlatform = new Button(group,SWT.CHECK);
		applyPlatform.setText("Apply to Subprojects");
		FormData applyPlatformFD = new FormData();
		applyPlatformFD.left = new FormAttachment(0,65);
		applyPlatformFD.top = new FormAttachment(0,80);
		applyPlatform.setLayoutData(applyPlatformFD);

		purposeLabel = new Label(group,SWT.SHADOW_IN);
		purposeLabel.setText("Purpose:");
		purposeLabel.setForeground(clr);
		FormData purposeLabelFD = new FormData();
		purposeLabelFD.left = new FormAttachment(0,5);
		purposeLabelFD.top = new FormAttachment(0,105);
		purposeLabel.setLayoutData(purposeLabelFD);

		purposeCombo = new Combo(group,SWT.READ_ONLY);
		FormData purposeComboFD = new FormData();
		purposeComboFD.left = new FormAttachment(0,65);
		purposeComboFD.top = new FormAttachment(0,105);
		purposeComboFD.right = new FormAttachment(100,-5);
		purposeCombo.setLayoutData(purposeComboFD);

		applyPurpose = new Button(group,SWT.CHECK);
		applyPurpose.setText("Apply to Subprojects");
		FormData applyPurposeFD = new FormData();
		applyPurposeFD.left = new FormAttachment(0,65);
		applyPurposeFD.top = new FormAttachment(0,130);
		applyPurpose.setLayoutData(applyPurposeFD);

		versionLabel = new Label(group,SWT.SHADOW_IN);
		versionLabel.setText("Version:");
		versionLabel.setForeground(clr);
		FormData versionLabelFD = new FormData();
		versionLabelFD.left = new FormAttachment(0,5);
		versionLabelFD.top = new FormAttachment(0,155);
		versionLabel.setLayoutData(versionLabelFD);

		// versionText spans from x=65 to 40% of the group width, and its row also holds isProduct,
		// which is anchored to the right edge.
		versionText = new Text(group,SWT.SINGLE|SWT.WRAP|SWT.BORDER);
		FormData versionTextFD = new FormData();
		versionTextFD.left = new FormAttachment(0,65);
		versionTextFD.right = new FormAttachment(40,0);
		versionTextFD.top = new FormAttachment(0,155);
		versionTextFD.width = 95;
		versionText.setLayoutData(versionTextFD);

		isProduct = new Button(group,SWT.CHECK);
		isProduct.setText("Is Product");
		isProduct.setForeground(clr);
		FormData isProductFD = new FormData();
		isProductFD.top = new FormAttachment(0,155);
		isProductFD.right = new FormAttachment(100,-5);
		isProduct.setLayoutData(isProductFD);
	}

	/**
	 * 
	 * @param group
	 * Sets task fields
	 */
	
	void setTaskFields(Composite group){

		// The list leaves 70 pixels on the right for the 60-pixel-wide buttons, which are placed
		// at 5, 45 and 85 pixels from the top.
		taskList = new List(group,SWT.H_SCROLL|SWT.V_SCROLL|SWT.SINGLE|SWT.BORDER);
		FormData taskListFD = new FormData();
		taskListFD.top = new FormAttachment(0,5);
		taskListFD.left = new FormAttachment(0,5);
		taskListFD.right = new FormAttachment(100,-70);
		taskListFD.bottom= new FormAttachment(100,-5);
		taskListFD.width = 50;
		taskList.setLayoutData(taskListFD);

		addTask = new Button(group,SWT.PUSH|SWT.CENTER|SWT.SHADOW_IN);
		addTask.addSelectionListener(
				new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
						// Each button runs its action on the UI thread under a busy cursor, so the
						// server call blocks input until it returns.
						BusyIndicator.showWhile(null, new Runnable() {
							public void run() {
								addTask();
							}
						});
					}
				}
		);

		addTask.setText("Add");
		FormData addTaskFD = new FormData();
		addTaskFD.top = new FormAttachment(0,5);
		addTaskFD.right = new FormAttachment(100,-5);
		addTaskFD.width = 60;
		addTask.setLayoutData(addTaskFD);
		
		removeTask = new Button(group,SWT.PUSH|SWT.CENTER|SWT.SHADOW_IN);
		removeTask.addSelectionListener(
				new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
						BusyIndicator.showWhile(null, new Runnable() {
							public void run() {
								removeTask();
							}
						});
					}
				}
		);
		
		removeTask.setText("Remove");
		FormData removeTaskFD = new FormData();
		removeTaskFD.top = new FormAttachment(0,45);
		removeTaskFD.right = new FormAttachment(100,-5);
		removeTaskFD.width = 60;
		removeTask.setLayoutData(removeTaskFD);
		
		showTask = new Button(group,SWT.PUSH|SWT.CENTER|SWT.SHADOW_IN);
		showTask.addSelectionListener(
				new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
						BusyIndicator.showWhile(null, new Runnable() {
							public void run() {
								showTask();
							}
						});
					}
				}
		);
		
		showTask.setText("Show");
		FormData showTaskFD = new FormData();
		showTaskFD.top = new FormAttachment(0,85);
		showTaskFD.right = new FormAttachment(100,-5);
		showTaskFD.width = 60;
		showTask.setLayoutData(showTaskFD);
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {

		// g0 is the page's root control. Basic takes the left 35% and Selection the rest. Comment
		// and Task start 225 pixels down and split at 60%.
		Group g0 = createGroup(parent,"");
		FormLayout myLayout1 = new FormLayout();
		g0.setLayout(myLayout1);

		Group gb = createGroup(g0,"Basic");
		FormLayout myLayoutb = new FormLayout();
		gb.setLayout(myLayoutb);
		FormData basicGroupFD = new FormData();
		basicGroupFD.left = new FormAttachment(0, 5);
		basicGroupFD.top = new FormAttachment(0,5);
		basicGroupFD.right = new FormAttachment(35, -5);
		basicGroupFD.height = 190;
		basicGroupFD.width = 200;
		gb.setLayoutData(basicGroupFD);
		setBasicFields(gb);		

		Group gs = createGroup(g0,"Selection");
		FormLayout myLayouts = new FormLayout();
		gs.setLayout(myLayouts);
		FormData selectionGroupFD = new FormData();
		selectionGroupFD.left = new FormAttachment(35, 15);
		selectionGroupFD.right = new FormAttachment(100, -5);
		selectionGroupFD.top = new FormAttachment(0,5);
		selectionGroupFD.height = 190;
		selectionGroupFD.width = 245;
		gs.setLayoutData(selectionGroupFD);
		setSelectionFields(gs);

		Group gc = createGroup(g0,"Comment");
		FormLayout myLayoutc = new FormLayout();
		gc.setLayout(myLayoutc);
		FormData commentGroupFD = new FormData();
		commentGroupFD.top = new FormAttachment(0,225);
		commentGroupFD.left = new FormAttachment(0, 5);
		commentGroupFD.right = new FormAttachment(60, -5);
		commentGroupFD.bottom = new FormAttachment(100,-5);
		commentGroupFD.height = 110;
		commentGroupFD.width = 295;
		gc.setLayoutData(commentGroupFD);
		setCommentFields(gc);		

		Group gt = createGroup(g0,"Task");
		FormLayout myLayoutt = new FormLayout();
		gt.setLayout(myLayoutt);
		FormData taskGroupFD = new FormData();
		taskGroupFD.top = new FormAttachment(0,225);
		taskGroupFD.left = new FormAttachment(60, 15);
		taskGroupFD.right = new FormAttachment(100, -5);
		taskGroupFD.bottom = new FormAttachment(100,-5);
		taskGroupFD.height = 110;
		taskGroupFD.width = 150;
		gt.setLayoutData(taskGroupFD);
		setTaskFields(gt);		

		// setData has to run after every set...Fields call, because it writes into the combos,
		// labels, list and text fields built above.
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				setData();
			}
		});
		
		// The root group is registered as the page control only after the data load has finished
		// or failed.
		setControl(g0);
	}

	/**
	 * Opens the task selector locked to this connection and reads wiz.taskNumber once open
	 * returns. An empty number ends here without a server call.
	 */
	void addTask(){
		// let the user select a task and associate it with the object
		
		SelectTaskWizard wiz = new SelectTaskWizard(_connectionName);
		wiz.canBrowseConnection=false;
		CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz,"Select");
		dialog.open();
		String taskNum = wiz.taskNumber;

		if (taskNum.length() <= 0) return;
		String fourpartname = getFourPartName();

		CMApi api=null;
		try {
			api = UIPlugin.getCCMObject( _connectionName );
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return;
		}

		try {
			// The task is linked on the server first. On failure the error is reported and logged,
			// and the list widget is left unchanged.
			api.associateTaskToObject(_connectionName,taskNum,fourpartname);
			UIPlugin.reportMessage("Associated object "+fourpartname+" with task "+taskNum,Message.INFORMATION);
		} catch (CmsException e) {
			String strmsg = "Error in associating task. "+taskNum+". ";
			UIPlugin.traceMessage(strmsg+e.toString(),this.getClass().getName());
			UIPlugin.reportMessage(strmsg+"See log for details.",Message.ERROR);
			UIPlugin.logMessage(strmsg+e.toString(),this.getClass().getName(),Message.ERROR);
			return;
		} catch (BlankPasswordException e) {
			String strmsg = "Error in associating task. "+taskNum+". ";
			UIPlugin.traceMessage(strmsg+e.toString(),this.getClass().getName());
			UIPlugin.reportMessage(strmsg+"See log for details.",Message.ERROR);
			UIPlugin.logMessage(strmsg+e.toString(),this.getClass().getName(),Message.ERROR);
			return;
		}
		// The task number is appended after the try block, only when the association call
		// succeeded.
		taskList.add(taskNum);
	}

	/**
	 * Works on the single selected entry. It returns without action when nothing is selected or
	 * the entry is empty.
	 */
	void removeTask(){
		int ind = taskList.getSelectionIndex();
		if (ind < 0) return;

		String taskNum = taskList.getItem(ind);
		if (taskNum.length() <= 0) return;
		String fourpartname = getFourPartName();

		CMApi api=null;
		try {
			api = UIPlugin.getCCMObject( _connectionName );
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return;
		}

		try {
			// The server call identifies the object by its four-part name, the same name addTask
			// uses.
			api.disAssociateTask(_connectionName,taskNum,fourpartname);

			UIPlugin.reportMessage("disassociated object "+fourpartname+" from task "+taskNum,Message.INFORMATION);
		} catch (CmsException e) {
			String strmsg = "Error in disassociating task. "+taskNum+". ";
			UIPlugin.traceMessage(strmsg+e.toString(),this.getClass().getName());
			UIPlugin.reportMessage(strmsg+"See log for details.",Message.ERROR);
			UIPlugin.logMessage(strmsg+e.toString(),this.getClass().getName(),Message.ERROR);
			return;
		} catch (BlankPasswordException e) {
			String strmsg = "Error in disassociating task. "+taskNum+". ";
			UIPlugin.traceMessage(strmsg+e.toString(),this.getClass().getName());
			UIPlugin.reportMessage(strmsg+"See log for details.",Message.ERROR);
			UIPlugin.logMessage(strmsg+e.toString(),this.getClass().getName(),Message.ERROR);
			return;
		}
	// The entry is removed after the try block, only when the disassociation call
	// succeeded.
	taskList.remove(ind);
	}

	/**
	 * Opens the task wizard in update mode for the selected task number, with the connection
	 * fixed. Nothing on this page reads its result.
	 */
	void showTask(){
		int ind = taskList.getSelectionIndex();
		if (ind < 0) return;

		String task = taskList.getItem(ind);
		CreateTaskWizard wiz = new CreateTaskWizard(_connectionName);
		wiz.isDefault=false;
		wiz.taskProperty=true;
		wiz.canChangeConnection=false;
		wiz.taskNumber=task;
		CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz,"Update");
		dialog.open();
	}

	/**
	 * 
	 * @return Group
	 * Create a group and returns the corresponding group
	 */
	private Group createGroup(Composite parent,String text) {

		// Returns an untitled-style group when text is empty, as with the outer g0. Callers set
		// the layout and layout data.
		Group group = new Group(parent,SWT.NONE);
		group.setText(text);
		return group;
	}}
