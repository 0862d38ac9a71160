/*
 * Adapts a CMS element for display in Eclipse views. Most methods forward straight to the wrapped
 * ICMSElement. Others first test its concrete class (CMSFile, CMSHistoryElement, CMSProject,
 * CMSFolder, CMSProblem, CMSTask) and return an empty string or null, or do nothing, for other
 * kinds. Images are resolved through the plug-in's descriptor lookup and cached in its image
 * registry under the element's image name. Equality and hashing both rest on the four-part name,
 * and the wrapped element can be swapped with setNodeElement, after which every call uses the new
 * one.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.InputStream;
import java.io.Serializable;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * The CMSViewElement Class wraps an ICMSElement and delegates
 * to it for the data shown in the views.
 *
 */
public class CMSViewElement implements Serializable {
	
   /**
    * Dereferenced without a null check by nearly every method, so it must be set through the
    * constructor or setNodeElement before use.
    */
   ICMSElement element = null;

   static final long serialVersionUID = -8660216295615532799L;

   public CMSViewElement(ICMSElement inelment)
   {
   	   element = inelment;
   }
   
   /**
    * Returns the object ImageDescriptor.
    */ 
   public ImageDescriptor getImageDescriptor()	
   {
	   ImageDescriptor desc = null;
	   String imageString = element.getImageName();
	   
	   // A null or empty image name means the element has no icon; null is returned without any
	   // error report.
	   if (imageString == null || imageString.length() < 1)
	   {
		   return null;
	   }
	   // construct the image descriptor from a relative path
	   desc = UIPlugin.getDefault().getImageDescriptor(imageString);
	   // A failed lookup is traced, logged and shown to the user. The failure is not remembered,
	   // so every later call for the same name reports again.
	   if(desc == null)
	   {
		   // image construction error
		   String errstr = "Failed to create image descriptor " + imageString;
		   UIPlugin.traceMessage(errstr, getClass().getName());
		   UIPlugin.logMessage(errstr, getClass().getName(), Message.ERROR);
		   UIPlugin.reportMessage(errstr, Message.ERROR);
		   return null;
	   }
	   return desc;
   }

   /**
    * Images are shared by image name in the plug-in's image registry, which disposes them; callers
    * must not. A failed descriptor was already reported by getImageDescriptor, so only a failed
    * createImage is reported here.
    */
   public Image getImage()
   {
	   ImageDescriptor desc = null;
	   // The image name is the key both for the registry lookup and for storing a newly created
	   // image.
	   String imageString = element.getImageName();
	   desc = getImageDescriptor();
	   if(desc == null)
	   {
		   return null;
	   }
	   
	   // A cache hit reuses the Image created earlier for the same name, so all elements with one
	   // icon share a single Image.
	   Image img = UIPlugin.getDefault().getImageRegistry().get(imageString);
	   if(img == null)
	   {
		   img = desc.createImage();
		   // Only a successfully created image is stored, so a failed creation is tried again on
		   // the next call.
		   if(img != null) UIPlugin.getDefault().getImageRegistry().put(imageString, img);
	   }
	   if(img == null)
	   {
		   // image construction error
		   String errstr = "Failed to create image " + imageString;
		   UIPlugin.traceMessage(errstr, getClass().getName());
		   UIPlugin.logMessage(errstr, getClass().getName(), Message.ERROR);
		   UIPlugin.reportMessage(errstr, Message.ERROR);
		   return null;
	   }
	   
	   return img;
   }
   public String toString()
   {
	   String str = "";
	   try {
		// Viewers call toString for display, so label failures become an empty string instead of
		// an exception.
		str = element.getLabel();
	} catch (CmsException e) {
		str = "";
	} catch (BlankPasswordException e) {
		str = "";
	}
	   return (str);
   }
   
   public String getLabel() throws BlankPasswordException, CmsException
   {
	   return (element.getLabel());
   }

   public void setType(int newtype)
   {
	   element.setType(newtype);
   }
   public void setVersion(String newVersion){
	   element.setVersion(newVersion);
   }
   
   public int getType ()
   {
	   return  element.getType ();
   }

   public String getTypeString()
   {
   	return element.getTypeString();
   }
   public void setTypeString(String newTypeString)
   {
   	element.setTypeString(newTypeString);
   }

   public String getInstance()
   {
   	return element.getInstance();
   }
   
   public String getVersion()
   {
   	return element.getVersion();
   }
   public String getName()
   {
   	return element.getName();
   }
   
   public String getOwner()
   {
   	return element.getOwner();
   }

   public void setName(String aName)
   {
   	element.setName(aName);
   }

   public String getConnectionName()
   {
   	return element.getConnectionName();
   }
   
   public void setConnectionName(String newConnectionName)
   {
   	element.setConnectionName(newConnectionName);   	
   }

   public String getContentsFile()  throws BlankPasswordException, CmsException
   {
   	String file = "";
   	// Files and history elements supply a contents file; any other element yields an empty string.
   	if (element instanceof CMSFile){
   		CMSFile cmsfile = (CMSFile)element;
   		file =  cmsfile.getContentsFile();
   	}
   	if (element instanceof CMSHistoryElement){
   		CMSHistoryElement cmsfile = (CMSHistoryElement)element;
   		file =  cmsfile.getContentsFile();
   	}
   	return file;
   }

   public InputStream getContents() throws BlankPasswordException, CmsException
   {
   	// Returns null rather than an empty stream for elements that are neither files nor history
   	// elements, so callers must check for null.
   	if (element instanceof CMSFile)
   	{
   		CMSFile file = (CMSFile)element;
   		return file.getContents();
   	}
   	if (element instanceof CMSHistoryElement)
   	{
   		CMSHistoryElement file = (CMSHistoryElement)element;
   		return file.getContents();
   	}
   	return null;
   		
   }
   
   public String getFourPartName() throws BlankPasswordException, CmsException
   {
   	return element.getFourPartName();
   }
   
   public String getProjectFourPartName() throws BlankPasswordException, CmsException
   {
   	return element.getProjectFourPartName();
   }
   
   public String getProjectName()
   {
   	return element.getProjectName();
   }
   
   public String getProjectVersion()
   {
		return element.getProjectVersion();
   }
 	        
   /**
    * Gives the same value as getDateModified; both read the element's modification date.
    */
   public String getModifiedDate()
   {
		return element.getDateModified();
   }

   
   public String getProjectInstance()
   {
   	return element.getProjectInstance();
   }
   
   public CMSProject getProject()
   {
   	   Object obj = null;
   	   
   	   // Only projects, folders and files have an owning project; any other element gives null.
   	   if (element instanceof CMSProject){
   	   	   CMSProject proj = (CMSProject)element;
   	   	   obj = proj.getProject();
   	   }
   	   else if (element instanceof CMSFolder){
   	   	   CMSFolder proj = (CMSFolder)element;
   	   	   obj = proj.getProject();
   	   }
   	   else if (element instanceof CMSFile){
   	   	   CMSFile proj = (CMSFile)element;
   	   	   obj = proj.getProject();
   	   }
   	   	   
	   return ((CMSProject)obj);
   }
   
   public ICMSElement getNodeElement()
   {
   	  return element;
   }

   public String getRelease()
   {	
	   return element.getRelease();
   }

	public void setNodeElement(ICMSElement inNode){
		element = inNode;
	}
	
	public String getAssociatedTasks(){
		return element.getAssociatedTasks();
	}
	
	public String getTaskNumber(){
		return element.getTaskNumber();
	}

	public String getCRNumber() {
		return element.getCRNumber();
	}
	
	public String getCRDisplayName() {
		// Display names exist only on change requests here; any other element gives an empty
		// string, as getTaskDisplayName does for non-tasks.
		if (element instanceof CMSProblem){
			return ((CMSProblem)element).getCRDisplayName();
		}
		else return "";
	}
	
	public String getTaskDisplayName() {
		if (element instanceof CMSTask){
			return ((CMSTask)element).getTaskDisplayName();
		}
		else return "";
	}

	
	public String getStatus(){
		return element.getStatus();
	}
	
	 public void setStatus(String inStatus)
	   {
		   element.setStatus(inStatus);
	   }

	public void setRelease(String inRelease){
		element.setRelease(inRelease);
	}
	public String getRelativePath(){
		// Checked in the same order as getProject; any other element reports an empty path.
		if (element instanceof CMSProject){
	   	   CMSProject proj = (CMSProject)element;
	   	   return proj.getRelativePath();
	   	}
	   	else if (element instanceof CMSFolder){
	   	   CMSFolder proj = (CMSFolder)element;
	   	   return proj.getRelativePath();
	   	}
	   	else if (element instanceof CMSFile){
	   	   CMSFile proj = (CMSFile)element;
	   	   return proj.getRelativePath();
	   	}
		return "";
	}
	
	public void setRelativePath(String inRelativePath){
		// These are independent checks rather than else-if; elements of other types are left
		// unchanged.
		if (element instanceof CMSProject){
	   	   CMSProject proj = (CMSProject)element;
	   	   proj.setRelativePath(inRelativePath);
	   	}
	   	if (element instanceof CMSFolder){
	   	   CMSFolder proj = (CMSFolder)element;
	   	   proj.setRelativePath(inRelativePath);
	   	}
	   	if (element instanceof CMSFile){
	   	   CMSFile proj = (CMSFile)element;
	   	   proj.setRelativePath(inRelativePath);
	   	}
	}
	
	public void setTaskNumber(String taskNumber) {
		element.setTaskNumber(taskNumber);
	}

	public void setCRNumber(String crNumber) {
		element.setCRNumber(crNumber);
	}

	
	public void setAssociatedTaskString(String tasks) {
		element.setAssociatedTasks(tasks);
	}
	
	public String getDateModified() {
		return element.getDateModified();
	}

	public String getDateCreated() {
		return element.getDateCreated();
	}

	public String getComment() {
		return element.getComment();	
	}

	public boolean equals(Object o){
		// Equality compares four-part names exactly, so two wrappers around different objects with
		// the same name string are equal. If either name cannot be read, the error is shown to the
		// user and the elements count as unequal.
		if (o instanceof CMSViewElement){
			String str1 = "";
			CMSViewElement e2 = (CMSViewElement)o;
			String str2 = "";
			try {			
				str1 = element.getFourPartName();
				str2 = e2.getFourPartName();
			} catch (CmsException e) {
				UIPlugin.reportMessage( e.toString(), Message.ERROR);
	 				return false;
			} catch (BlankPasswordException e) {
				UIPlugin.reportMessage( e.toString(), Message.ERROR);
	 			return false;
			}
			
			if (str1.compareTo(str2)==0)
	   	   		return true;
	   		else return false;
		}
	   	return false;
	}

	/**
	 * Hashes on the four-part name so that equal elements share a hash code. If the name cannot
	 * be read, zero is returned.
	 */
	public int hashCode(){
		try {
			String str = element.getFourPartName();
			return (str == null) ? 0 : str.hashCode();
		} catch (CmsException e) {
			return 0;
		} catch (BlankPasswordException e) {
			return 0;
		}
	}

}
