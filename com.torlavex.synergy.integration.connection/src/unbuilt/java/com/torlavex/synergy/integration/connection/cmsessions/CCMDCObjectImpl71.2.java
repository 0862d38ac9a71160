/*
 * Checks out files and projects and compares two objects, working with library objects that are
 * typed only as Object and reached through calls named by string. Each public method first calls
 * initializeController. It then walks from the root returned by getCmRoot to a utility object and
 * resolves its target, which is either a work area path or a four part name. It then builds or
 * calls a command on that target and reads back a cached attribute map, copying each attribute's
 * getValue result as text into a CMSResource or a message string. Every library call passes loader
 * and, where needed, the client session context. The failures the methods detect are traced with
 * the method name before being thrown.
 */
package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.eventlistener.CMSMessageListener;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Overrides four operations of CCMDCObjectLatest. The fields it uses, such as loader, controller
 * and the class objects passed as parameter types, are not declared here and come from the type it
 * extends.
 */
public class CCMDCObjectImpl71 extends CCMDCObjectLatest {

	/**
	 * Describes the versions the object at the given work area path would be
	 * parallel with on check out, or returns "TRUE" if there are none.
	 * @throws CmsException
	 */
	@Override
	public String getparallelOnCheckOut(String waPath)throws CmsException{

		//Display diagnostic info
		ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Path-" + waPath, this.getClass().getName());

		// Runs before any library object is fetched; every method in this class starts with this
		// call.
		initializeController();

		// Attributes requested for each parallel version. These three names are also the keys read
		// back from each cached attribute map below, so a name added here must be read there as
		// well to appear in the output.
		String[] attrList=new String[3];
		attrList[0]="name";
		attrList[1]="version";
		attrList[2]="release";

		// Object Variables
		Object vfu=null;
		Object vLoc=null;
		Object obj=null;
		Object proj=null;
		List<?> cobjattr=null;

		// Resolution chain: root, versioned file utilities, the location of the work area path,
		// then the controlled object and its project. Each null link is traced and ends the method
		// with a CmsException.
		try{

			Object cmRootImpl=getCmRoot();
			vfu=cu.callMethodByReflection(cmRootImpl, loader,"versionedFileUtils", noParams);

			if(vfu==null){
				//Display diagnostic info
				ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Cannot perform the operation. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedFileUtils object.");
			}

			// This asks for getObjectsFromWorkAreaPathNoSync, while checkoutObject asks for
			// getObjectsFromWorkAreaPath. The attribute names go in as a fixed-size list view of
			// attrList.
			vLoc=cu.callMethodByReflection(vfu, loader,"getObjectsFromWorkAreaPathNoSync", new Class[]{clientSessionContextClass,String.class,Collection.class},new Object[]{getClientSessionContext(),waPath,Arrays.asList(attrList)});

			if(vLoc==null){
				//Display diagnostic info
				ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedObjectLocation object.");
			}

			obj = cu.callMethodByReflection(vLoc, loader,"getControlledObject", noParams);

			if(obj==null){
				//Display diagnostic info
				ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Cannot perform the operation. Null VersionedObject object.", this.getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedObject object.");
			}

			// The project comes from the same location object as the controlled object, not from
			// the object itself.
			proj =cu.callMethodByReflection(vLoc, loader,"getProject", noParams);

			if(proj==null){
				//Display diagnostic info
				ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Cannot perform the operation. Null Project object.", this.getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null Project object.");
			}

			Object currentTask=getCurrentTask();

			// Parallels are asked for relative to the project found above and the current task.
			// The result is a list whose elements carry the requested attributes.
			cobjattr=(List<?>) cu.callMethodByReflection(obj, loader,"getParallelsForCheckOut", new Class[]{clientSessionContextClass,projectClass,taskClass, Collection.class},new Object[]{getClientSessionContext(),proj, currentTask, Arrays.asList(attrList)});


		}catch (CmsException e) {
			// Display error
			ConnectionPlugin.traceMessage("getparallelOnCheckOut(): "+ e.toString(), this.getClass().getName());
			// Rethrown unchanged after tracing, so callers still get the original message.
			throw e;
		}


		// Built by concatenation with one line per parallel version. For two parallels the result
		// holds two newline-terminated sentences.
		String output="";

		// An empty list yields the text TRUE instead of a message, which is the value described
		// for the no-parallels case.
		if(cobjattr.size()>0){
			for(int i=0;i<cobjattr.size();i++){
				Object o1=cobjattr.get(i);

				// Each element answers getCachedAttributes with a map keyed by attribute name. Its
				// values are attribute objects whose getValue result is printed.
				Map<?,?> map1=(Map<?,?>) cu.callMethodByReflection(o1, loader,"getCachedAttributes", noParams);

				// An element without cached attributes adds no line. If every element lacks them,
				// the result is an empty string, not TRUE.
				if(map1==null)
					continue;

				// A missing attribute stays an empty string. An element carrying only the name
				// foo.c gives "New version of 'foo.c' will be in parallel with version , release
				// ".
				String name="";
				Object obj1=map1.get("name");
				if(obj1!=null){
					name=cu.callMethodByReflection(obj1, loader,"getValue", noParams).toString();
				}

				String version="";
				obj1=map1.get("version");
				if(obj1!=null){
					version=cu.callMethodByReflection(obj1, loader,"getValue", noParams).toString();
				}

				String release="";
				obj1=map1.get("release");
				if(obj1!=null){
					release=cu.callMethodByReflection(obj1, loader,"getValue", noParams).toString();
				}

				// For name foo.c, version 3 and release 2.0, this appends "New version of 'foo.c'
				// will be in parallel with version 3, release 2.0" and a newline.
				output+="New version of '"+name+"' will be in parallel with version "+version+", release "+release+"\n";
			}
		}else{
			output="TRUE";
		}

		//Display diagnostic info
		ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Returns-"+output, this.getClass().getName());

		//Return the value
		return output;
	}
	/**
	 * Wrapper for creating and executing a check out command for the object
	 * at the given work area path.
	 * @throws CmsException
	 */
	@Override
	public CMSResource checkoutObject (String waPath,
			String comment
	) throws CmsException, BlankPasswordException {

		//Display diagnostic info
		ConnectionPlugin.traceMessage("checkoutObject(): Path-" + waPath +
				", Comment-"+comment, this.getClass().getName());

		// Controller setup comes before the comment is processed or any library object is fetched.
		initializeController();

		// Initialize local variables
		CMSResource cmsresource = new CMSResource();

		// Strip the double quotes enclosing the comment
		if ( comment != null && comment.indexOf('"') != -1 && comment.lastIndexOf('"') > comment.indexOf('"')){
			// Keeps only the text between the first and the last double quote. A comment of say
			// "fix it" now becomes fix it, and a comment of two adjacent quotes becomes an empty
			// string. A comment with just one quote character passes through unchanged.
			comment =comment.substring(comment.indexOf('"')+1,comment.lastIndexOf('"'));
		}

		// Return attributes are used twice: when resolving the path and when the check-out command
		// runs. Each name is read back from the result map below into the matching CMSResource
		// field.
		List<String> attrList=new ArrayList<String>();
		attrList.add("name");
		attrList.add("version");
		attrList.add("instance");
		attrList.add("status");
		attrList.add("release");
		attrList.add("type");
		attrList.add("owner");
		attrList.add("task");
		attrList.add("create_time");
		attrList.add("modify_time");

		// Object Variables
		Object vfu=null;
		Object vLoc=null;
		Object obj=null;
		Object proj=null;
		Object cobjattr=null;

		try{

			Object cmRootImpl=getCmRoot();
			vfu=cu.callMethodByReflection(cmRootImpl, loader,"versionedFileUtils", noParams);

			if(vfu==null){
				//Display diagnostic info
				ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedFileUtils object.");
			}

			// Unlike getparallelOnCheckOut, this uses getObjectsFromWorkAreaPath, the variant
			// without NoSync in its name.
			vLoc=cu.callMethodByReflection(vfu, loader,"getObjectsFromWorkAreaPath", new Class[]{clientSessionContextClass,String.class,Collection.class},new Object[]{getClientSessionContext(),waPath,attrList});

			if(vLoc==null){
				//Display diagnostic info
				ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedObjectLocation object.");
			}

			obj = cu.callMethodByReflection(vLoc, loader,"getControlledObject", noParams);

			if(obj==null){
				//Display diagnostic info
				ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null VersionedObject object.", this.getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedObject object.");
			}

			proj =cu.callMethodByReflection(vLoc, loader,"getProject", noParams);

			if(proj==null){
				//Display diagnostic info
				ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null Project object.", this.getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null Project object.");
			}

			// The check-out command is created from the controlled object for the project found
			// above. The comment, task and return attributes are set on it before execute is
			// called.
			Object coCmd=cu.callMethodByReflection(obj, loader,"getVersionedObjectCheckOutCmd", new Class[]{clientSessionContextClass,projectClass},new Object[]{getClientSessionContext(),proj});

			// The comment goes in as a bare argument with no parameter type array, while the other
			// setters name their types.
			cu.callMethodByReflection(coCmd, loader,"setComment", comment);

			// The task attached to the check-out is whatever getCurrentTask returns at this point.
			Object currentTask=getCurrentTask();

			cu.callMethodByReflection(coCmd, loader, "setTask", new Class[]{taskClass},new Object[]{currentTask});

			cu.callMethodByReflection(coCmd, loader,"setReturnAttributes", new Class[]{Collection.class},new Object[]{attrList});

			// The execute result is the checked-out object whose cached attributes fill the
			// returned resource.
			cobjattr=cu.callMethodByReflection(coCmd, loader,"execute", noParams);

		}catch (CmsException e) {
			// Display error
			ConnectionPlugin.traceMessage("checkoutObject(): "+ e.toString(), this.getClass().getName());
			throw e;
		}

		// This read sits outside the try block, so a CmsException raised here skips the tracing
		// done in the catch above.
		Map<?,?> attr=(Map<?,?>) cu.callMethodByReflection(cobjattr, loader,"getCachedAttributes", noParams);

		// A missing attribute map returns an empty CMSResource rather than an error.
		// checkoutProject throws in the same case.
		if(attr==null)
			return cmsresource;

		Object nameAttr = attr.get("name");
		Object versionAttr = attr.get("version");
		Object instanceAttr = attr.get("instance");
		Object statusAttr = attr.get("status");
		Object releaseAttr = attr.get("release");
		Object typeAttr = attr.get("type");
		Object ownerAttr = attr.get("owner");
		Object taskAttr = attr.get("task");
		Object create_timeAttr = attr.get("create_time");
		Object modify_timeAttr = attr.get("modify_time");


		// Each field is set only when its attribute is present; an absent attribute leaves the
		// field as the new CMSResource had it.
		if(nameAttr!=null){
			cmsresource.name=cu.callMethodByReflection(nameAttr, loader,"getValue", noParams).toString();
		}

		if(versionAttr!=null){
			cmsresource.version=cu.callMethodByReflection(versionAttr, loader,"getValue", noParams).toString();
		}

		if(instanceAttr!=null){
			cmsresource.instance=cu.callMethodByReflection(instanceAttr, loader,"getValue", noParams).toString();
		}

		if(statusAttr!=null){
			cmsresource.status=cu.callMethodByReflection(statusAttr, loader,"getValue", noParams).toString();
		}

		if(releaseAttr!=null){
			cmsresource.release=cu.callMethodByReflection(releaseAttr, loader,"getValue", noParams).toString();
		}

		if(typeAttr!=null){
			cmsresource.type=cu.callMethodByReflection(typeAttr, loader,"getValue", noParams).toString();
		}

		if(ownerAttr!=null){
			cmsresource.owner=cu.callMethodByReflection(ownerAttr, loader,"getValue", noParams).toString();
		}

		if(taskAttr!=null){
			cmsresource.task =cu.callMethodByReflection(taskAttr, loader,"getValue", noParams).toString();
		}

		// The create_time value is read into a variable named modifytime but stored in
		// dateCreated. Both times use a SimpleDateFormat with the default pattern and locale, and
		// a null Date leaves the field unset.
		if(create_timeAttr!=null){
			Date modifytime=(Date) cu.callMethodByReflection(create_timeAttr, loader,"getValue", noParams);
			SimpleDateFormat fmt2 = new SimpleDateFormat();
			if(modifytime!=null)
				cmsresource.dateCreated = fmt2.format(modifytime);
		}

		if(modify_timeAttr!=null){
			Date modifytime=(Date) cu.callMethodByReflection(modify_timeAttr, loader,"getValue", noParams);
			SimpleDateFormat fmt2 = new SimpleDateFormat();
			if(modifytime!=null)
				cmsresource.dateModified = fmt2.format(modifytime);
		}

		//Display diagnostic info
		String output = "Object "+cmsresource.name+" checked out to version "+
		cmsresource.version+". Added release attribute "+cmsresource.release;


		//Display diagnostic info
		ConnectionPlugin.traceMessage("checkoutObject(): Returns-"+output, this.getClass().getName());

		//Return the value
		return cmsresource;

	}

	/**
	 * Checks out a copy of the project identified by its four part name.
	 * @throws CmsException
	 */
	@Override
	public CMSResource checkoutProject (String inConnectionName,
			String projFourPartName,
			String purpose,
			String release,
			String comment,
			String newVersion,
			boolean coSubprojects,
			String newWorkArea,
			IProgressMonitor monitor) throws CmsException {

		//Display diagnostic info
		ConnectionPlugin.traceMessage(
				"checkoutProject(): Project FP Name-" + projFourPartName +
				", Purpose-"+ purpose +
				", Release-"+ release +
				", Comment-"+ comment +
				", New Version-"+ newVersion +
				", Subprojects-"+ coSubprojects,
				this.getClass().getName());

		// Only the four part name is checked; a null there stops the call before any library
		// object is fetched.
		initializeController();

		//Validate the input
		if (projFourPartName == null){
			// Display error
			ConnectionPlugin.traceMessage("checkoutProject(): Null project four part name. Cannot perform operation.",
					this.getClass().getName());
			throw new CmsException("Null project four part name. Cannot perform operation");
		}

		/*
		 * Build the four part info
		 */
		String name = "";		// Object name
		String version = "";	// Object version
		String type = "";		// Object type
		String instance = "";	// Object instance
		// The four parts are taken from projFourPartName by inherited helpers. The identify call
		// below receives them in the order name, type, version, instance, not in the order
		// declared here.
		name = getName(projFourPartName);
		version = getVersion(projFourPartName);
		type = getCVType(projFourPartName);
		instance = getInstance(projFourPartName);


		/*
		 * Build the returning attribute list
		 */
		List<String> resultAttrs = new ArrayList<String>();
		// Unlike the object check-out, this list includes purpose, which fills projectPurpose on
		// the returned resource.
		resultAttrs.add("name");
		resultAttrs.add("version");
		resultAttrs.add("status");
		resultAttrs.add("instance");
		resultAttrs.add("type");
		resultAttrs.add("owner");
		resultAttrs.add("create_time");
		resultAttrs.add("modify_time");
		resultAttrs.add("task");
		resultAttrs.add("release");
		resultAttrs.add("purpose");

		// Result and local variables
		Object result = null; // Controlled Object with Attributes
		Object theCmd;

		// Setup handler for error messages
		CMSMessageListener listener = new CMSMessageListener();
		// Proxy.newProxyInstance builds an object that implements the library's message listener
		// interface, loaded through loader, and forwards each call to the CMSMessageListener
		// handler. The progress proxy below does the same for CMSProgressListener, which receives
		// the Eclipse monitor. Both proxies are attached to the command just before execute.
		Object listenerProxy = Proxy.newProxyInstance(loader, new Class[]{messageListenerClass}, listener);

		// Setup the event listener for ProgressEvents
		CMSProgressListener plistener = new CMSProgressListener(monitor);
		Object plistenerProxy = Proxy.newProxyInstance(loader, new Class[]{progressListenerClass}, plistener);

		try {

			Object cmRootImpl = getCmRoot();
			// Project check-out starts from the controlled object utilities, not from the
			// versioned file utilities used for work area paths.
			Object fac = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
			if(fac == null) {
				// Display error
				ConnectionPlugin.traceMessage("checkoutProject():Internal error. Cannot get ControlledObjectUtils object from CmRoot.", this.getClass().getName());
				throw new CmsException("checkoutProject():Internal error. Cannot get ControlledObjectUtils object from CmRoot.");
			}

			// identify is passed null for the attribute collection. Its result is used directly as
			// the source project for the copy command.
			Object objWithAttrs = cu.callMethodByReflection(fac, loader, "identify", new Class[]{clientSessionContextClass, String.class, String.class, String.class, String.class, Collection.class}, new Object[]{getClientSessionContext(), name, type, version, instance, null});
			if (objWithAttrs == null) {
				// Display error
				ConnectionPlugin.traceMessage("checkoutProject():Internal error. Cannot get ControlledObjectWithAttributes object from ControlledObjectUtils object.", this.getClass().getName());
				throw new CmsException("checkoutProject():Internal error. Cannot get ControlledObjectWithAttributes object from ControlledObjectUtils object.");
			}


			//locate by project by four-part name
			/* First the Project Object is obtained. Once obtained the Command object is instantiated from it.
			 */

			Object srcProj = objWithAttrs;
			// A project copy command is requested; the setters after it set the comment, purpose,
			// release and new version before execution.
			theCmd = cu.callMethodByReflection(srcProj, loader, "getProjectCopyCmd", new Class[]{clientSessionContextClass}, new Object[]{getClientSessionContext()});
			if (theCmd == null) {
				// Display error
				ConnectionPlugin.traceMessage("checkoutProject():Internal error. Cannot get Project.CheckOutCmd object from Project object.", this.getClass().getName());
				throw new CmsException("checkoutProject():Internal error. Cannot get Project.CheckOutCmd object from Project object.");
			}

			//set version details of the project
			cu.callMethodByReflection(theCmd, loader, "setComment", new Class[]{String.class}, new Object[]{comment});
			cu.callMethodByReflection(theCmd, loader, "setPurpose", new Class[]{String.class}, new Object[]{purpose});
			cu.callMethodByReflection(theCmd, loader, "setRelease", new Class[]{String.class}, new Object[]{release});
			// newVersion is passed as given; this code applies no default when it is null or
			// empty.
			cu.callMethodByReflection(theCmd, loader, "setVersion", new Class[]{String.class}, new Object[]{newVersion});

			// Set workarea path only if a new one was given
			if (newWorkArea!=null && newWorkArea.length()>1){
				// A work area is set only when it is longer than one character. Null, an empty
				// string or a single character such as / leaves the command's own work area in
				// place.
				cu.callMethodByReflection(theCmd, loader, "setWorkAreaPath", new Class[]{String.class}, new Object[]{newWorkArea});
			}

			//set the result attribute list
			cu.callMethodByReflection(theCmd, loader, "setReturnAttributes", new Class[]{Collection.class}, new Object[]{resultAttrs});

			//change project's scope
			if (coSubprojects){
				// The scope constant is a static field of projectCheckoutScopeClass, read with
				// Field.get; for a static field, get ignores its object argument.
				// PROJECT_AND_ALL_SUBPROJECTS is chosen when coSubprojects is true, and
				// PROJECT_ONLY otherwise.
				Field f =projectCheckoutScopeClass.getDeclaredField("PROJECT_AND_ALL_SUBPROJECTS");

				cu.callMethodByReflection(theCmd, loader, "setScope", new Class[]{projectCheckoutScopeClass}, new Object[]{f.get(projectCheckoutScopeClass)});
			}else{
				Field f =projectCheckoutScopeClass.getDeclaredField("PROJECT_ONLY");
				cu.callMethodByReflection(theCmd, loader, "setScope", new Class[]{projectCheckoutScopeClass}, new Object[]{f.get(projectCheckoutScopeClass)});
			}


			// Add messageListener to get error messages & progress listener to get progress
			cu.callMethodByReflection(theCmd, loader, "addMessageListener", new Class[]{messageListenerClass}, new Object[]{listenerProxy});
			cu.callMethodByReflection(theCmd, loader, "addProgressListener", new Class[]{progressListenerClass}, new Object[]{plistenerProxy});

			//execute the command
			result = cu.callMethodByReflection(theCmd, loader, "execute", noParams);

		}catch (CmsException e) {
			// Display error
			ConnectionPlugin.traceMessage("checkoutProject(): "+ e.toString(), this.getClass().getName());
			throw e;
		}catch (IllegalAccessException e) {
			// Failures from the field lookup and read are traced and wrapped in CmsException with
			// the original exception as cause, so callers see one exception type.
			ConnectionPlugin.traceMessage("checkoutProject(): "+ e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}catch (SecurityException e) {
			ConnectionPlugin.traceMessage("checkoutProject(): "+ e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage("checkoutProject(): "+ e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}


		// Check for null
		if (result == null){
			// Display error
			ConnectionPlugin.traceMessage("checkoutProject():Internal error. Cannot get ControlledObjectWithAttributes object from Project.CheckOutCmd object.", this.getClass().getName());
			throw new CmsException("checkoutProject():Internal error. Cannot get ControlledObjectWithAttributes object from Project.CheckOutCmd object.");
		}


		// Cached attributes of the new project copy. Unlike checkoutObject, a null map here is an
		// error.
		Map<?,?> results = (Map<?,?>) cu.callMethodByReflection(result, loader, "getCachedAttributes", noParams);

		CMSResource parentProject = new CMSResource();

		// Check for null
		if (results == null){
			// Display error
			ConnectionPlugin.traceMessage("checkoutProject():Internal error. Cannot get Attribute objects from ControlledObjectWithAttributes object.", this.getClass().getName());
			throw new CmsException("checkoutProject():Internal error. Cannot get Attribute objects from ControlledObjectWithAttributes object.");
		}

		// Each present attribute is copied as text; an absent one leaves the matching field of
		// parentProject unchanged.
		Object nameAttr = results.get("name");
		Object versionAttr = results.get("version");
		Object instanceAttr = results.get("instance");
		Object statusAttr = results.get("status");
		Object releaseAttr = results.get("release");
		Object typeAttr = results.get("type");
		Object ownerAttr = results.get("owner");
		Object create_timeAttr = results.get("create_time");
		Object modify_timeAttr = results.get("modify_time");
		Object purposeAttr	= results.get("purpose");
		Object taskAttr = results.get("task");

		if(nameAttr!=null){
			parentProject.name=cu.callMethodByReflection(nameAttr, loader,"getValue", noParams).toString();
		}

		if(versionAttr!=null){
			parentProject.version=cu.callMethodByReflection(versionAttr, loader,"getValue", noParams).toString();
		}

		if(statusAttr!=null){
			parentProject.status=cu.callMethodByReflection(statusAttr, loader,"getValue", noParams).toString();
		}

		if(instanceAttr!=null){
			parentProject.instance=cu.callMethodByReflection(instanceAttr, loader,"getValue", noParams).toString();
		}

		if(typeAttr!=null){
			parentProject.type=cu.callMethodByReflection(typeAttr, loader,"getValue", noParams).toString();
		}

		if(ownerAttr!=null){
			parentProject.owner=cu.callMethodByReflection(ownerAttr, loader,"getValue", noParams).toString();
		}

		// Dates use the default SimpleDateFormat pattern and locale; a null Date leaves the field
		// unset.
		if(create_timeAttr!=null){
			Date createtime=(Date) cu.callMethodByReflection(create_timeAttr, loader,"getValue", noParams);
			SimpleDateFormat fmt1 = new SimpleDateFormat();
			if(createtime!=null)
				parentProject.dateCreated = fmt1.format(createtime);
		}

		if(modify_timeAttr!=null){
			Date modifytime=(Date) cu.callMethodByReflection(modify_timeAttr, loader,"getValue", noParams);
			SimpleDateFormat fmt2 = new SimpleDateFormat();

			if(modifytime!=null)
				parentProject.dateModified = fmt2.format(modifytime);
		}

		if(taskAttr!=null){
			parentProject.task =cu.callMethodByReflection(taskAttr, loader,"getValue", noParams).toString();
		}

		if(releaseAttr!=null){
			parentProject.release=cu.callMethodByReflection(releaseAttr, loader,"getValue", noParams).toString();
		}

		if(purposeAttr!=null){
			parentProject.projectPurpose=cu.callMethodByReflection(purposeAttr, loader,"getValue", noParams).toString();
		}

		// The connection name comes from the caller, not from the library, and is set whichever
		// attributes were found.
		parentProject.connectionName=inConnectionName;

		//Return the value
		return parentProject;

	}


	/*****************************************************************************
	 **
	 ** METHOD NAME: compareDirectories
	 **
	 ** PARAMETERS: String::fpName1 - FourPartName1
	 **             String::fpName2 - FourPartName2
	 ** RETURN VALUE: void
	 **
	 ** DESCRIPTION
	 ** ===========
	 ** Launch the compare command on the two objects
	 **
	 ** EXCEPTION
	 ** CmsException if an object cannot be found or the compare fails
	 **
	 ******************************************************************************/
	@Override
	public void compareDirectories (String fpName1,String fpName2) throws CmsException {

		//Display diagnostic info
		ConnectionPlugin.traceMessage("compareDirectories(): Four Part Name1-"+fpName1 +
				", Four Part Name2-"+fpName2, this.getClass().getName());

		// Controller setup must come first, because compare is later called on controller.
		initializeController();

		try{

			// create VersionedObject objects with the two FourParts arguments
			Object vObj1 = getControlledObjectFromFourPartName(fpName1);
			Object vObj2 = getControlledObjectFromFourPartName(fpName2);

			// Both names are resolved before either result is checked, so a null from either
			// lookup stops the comparison only after both lookups have run.
			if(vObj1 == null || vObj2 == null){
				// Display error
				ConnectionPlugin.traceMessage("compareDirectories():Internal error. Null VersionedObject.",
						this.getClass().getName());
				throw new CmsException("Internal error. Null VersionedObject.");
			}

			// compare is called on controller with the two versioned objects as arguments. Nothing
			// is returned, so a successful call just ends with the trace below.
			cu.callMethodByReflection(controller, loader, "compare", new Class[]{versionedObjectClass, versionedObjectClass}, new Object[]{vObj1, vObj2});

		}catch (CmsException e) {
			// Display error
			ConnectionPlugin.traceMessage("compareDirectories(): "+ e.toString(), this.getClass().getName());
			throw e;
		}

		//Display diagnostic info
		ConnectionPlugin.traceMessage("compareDirectories(): Returns-", this.getClass().getName());
	}
}
