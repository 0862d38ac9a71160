package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.CMSElementType;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.InputStream;
import java.io.Serializable;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

/**This class is a wrapper for other elements that we pass around in the UI.
 * toString() returns the label of the wrapped element.
 */

public class CMSViewElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**Global image registry. Share images among all instances of CMSViewElement*/
	private static ImageRegistry _cachedImages = new ImageRegistry();
	
	/**This is the node element that is wrapped*/	
	private ICMSElement element;
	
  //Constructor
	public CMSViewElement(ICMSElement inelment)
	{
		// The element is kept as given. Only toString checks it for null.
		element = inelment;
	}
	
	/**Method used to retrieve the imageDescriptor for this node - allowing for reuse of the instances
	 * for each node*/
	public ImageDescriptor getImageDescriptor()
	{
		String imageString = element.getImageName();
		ImageDescriptor desc = UIPlugin.getDefault().getImageDescriptor(imageString);

		if (desc == null) {
			String errstr = "Failed to create image descriptor " + imageString;
			UIPlugin.traceMessage(errstr, this.getClass().getName());
			UIPlugin.logMessage(errstr, this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(errstr, Message.ERROR);
		}
		return desc;
	}
	
	/**The overlay of img with overlayDesc, created once per key and shared like the base images*/
	private static Image overlayImage(Image img, ImageDescriptor overlayDesc, String key)
	{
		Image overlayImg = _cachedImages.get(key);
		if (overlayImg == null) {
			overlayImg = new DecorationOverlayIcon(img, overlayDesc, IDecoration.BOTTOM_RIGHT).createImage();
			_cachedImages.put(key, overlayImg);
		}
		return overlayImg;
	}

	/**Method used to retrieve the image for this node - Image is shared among all instances of the CMSViewElement
	 * for each node
	 */
	public Image getImage()
	{
		ImageDescriptor desc = getImageDescriptor();
		if (desc == null) {
			return null;
		}
		
		String imgName = element.getImageName();		
		// Base images are cached by image name in one static registry, so each name creates one
		// Image for all instances. ImageRegistry.put rejects a key that is already in use, so the
		// put only runs after a failed get.
		Image img = _cachedImages.get(imgName);
		if (img == null) //add it
		{
	    img = desc.createImage();
			_cachedImages.put(imgName, img);
		}
		
		//Add overlay for synergy connection depending upon start/stop state
		if (element.getType().equals(CMSElementType.CONNECTION))
		{	boolean isStarted = false;
			// If the session lookup fails, isStarted stays false and the connection is drawn as
			// stopped.
			try {
				String conName = element.getConnectionName();
				CMApi api = UIPlugin.getCCMObjectNoStart(conName);
				isStarted = api.isStarted(conName);
			} catch (CmsException e) {
				//Don't report this
			}
			
		  if (!isStarted)
		  {
		  	ImageDescriptor overlayDesc = UIPlugin.getDefault().getImageDescriptor("images/constop.gif");
				if (overlayDesc == null) {
					String errstr = "Failed to create image descriptor images/constop.gif";
					UIPlugin.traceMessage(errstr, this.getClass().getName());
					UIPlugin.logMessage(errstr, this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(errstr, Message.ERROR);
				}
		    return overlayImage(img, overlayDesc, imgName + "#constop");
		  }
		  else
		  {
		  	ImageDescriptor overlayDesc = UIPlugin.getDefault().getImageDescriptor("images/constart.gif");
				if (overlayDesc == null) {
					String errstr = "Failed to create image descriptor images/constart.gif";
					UIPlugin.traceMessage(errstr, this.getClass().getName());
					UIPlugin.logMessage(errstr, this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(errstr, Message.ERROR);
				}
		    return overlayImage(img, overlayDesc, imgName + "#constart");
		  }
		}
		
		// Only non-connection elements reach this point.
		if (img == null) {
			String imageString = element.getImageName();
			String errstr = "Failed to create image " + imageString;
			UIPlugin.traceMessage(errstr, this.getClass().getName());
			UIPlugin.logMessage(errstr, this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(errstr, Message.ERROR);
		}
		return img;
	}

	/**gets a string repesentation of the node */
	public String toString()
	{
		// Never throws. A missing element and a failed label lookup both give "<no element>".
		try {
			if (element == null)
				return "<no element>";
			else
				return element.getLabel();
		} catch (CmsException e) {
				return "<no element>";
		} catch (BlankPasswordException e) {
			return "<no element>";
		}
	}
	
	/**gets a string repesentation of the node.
	 * The BlankPasswordException is thrown when password is blank
	 * and the CmsException gives us the actual Synergy error
	 * we can show to the user. */
	public String getLabel() throws BlankPasswordException, CmsException
	{
		return element.getLabel();
	}

	public void setType(CMSElementType newtype) {
		element.setType(newtype);
	}
	
	public void setVersion(String newVersion) {
		element.setVersion(newVersion);
	}
	
	/**gets the type of the node*/
	public CMSElementType getType() {
		return element.getType();
	}
	
	public String getTypeString() {
		return element.getTypeString();
	}

	/**sets the type of the node*/
	public void setTypeString(String newTypeString) {
		element.setTypeString(newTypeString);
	}
		
	public String getInstance() {
		return element.getInstance();
	}
	
	/**gets the version of the node*/
	public String getVersion() {
		return element.getVersion();
	}

	/**gets the name of the node*/
	public String getName() {
		return element.getName();
	}
	
	public String getOwner() {
		return element.getOwner();
	}

	/**sets the name of the node*/
	public void setName(String aName) {
		element.setName(aName);
	}
	
	public String getConnectionName(){
		return element.getConnectionName();
	}
	
	public void setConnectionName(String newConnectionName){
		element.setConnectionName(newConnectionName);
	}
	
	/**
	 * Only file and history elements have a contents file. Any other element type throws
	 * IllegalStateException.
	 */
	public String getContentsFile() throws BlankPasswordException, CmsException {
		String file;
		if(element instanceof CMSFile)
		{
			CMSFile cmsfile = (CMSFile)element;
			file = cmsfile.getContentsFile();
		}
		else if(element instanceof CMSHistoryElement)
		{
			CMSHistoryElement cmsfile = (CMSHistoryElement)element;
			file = cmsfile.getContentsFile();
		}
		else
		{
			throw new IllegalStateException("Must be a file or history element: " + this.getClass().getName());	
		}
		
		return file;
	}
	
	public InputStream getContents() throws BlankPasswordException, CmsException {
		if(element instanceof CMSFile)
		{
			CMSFile cmsfile = (CMSFile)element;
			return cmsfile.getContents();
		}
		else if(element instanceof CMSHistoryElement)
		{
			CMSHistoryElement cmsfile = (CMSHistoryElement)element;
			return cmsfile.getContents();
		}
		else
		{
			throw new IllegalStateException("Must be a file or history element: " + this.getClass().getName());	
		}
	}
	
	public String getFourPartName() throws BlankPasswordException, CmsException {
		return element.getFourPartName();
	}
	
	public String getProjectFourPartName() throws BlankPasswordException, CmsException {
		return element.getProjectFourPartName();		
	}
	
	public String getProjectName() {
	  return element.getProjectName();		
	}
	
	public String getProjectVersion() {
		return element.getProjectVersion();
	}

	public String getModifiedDate() {
	  return element.getDateModified();
	}
	
	public String getProjectInstance() {
	  return element.getProjectInstance();
	}

	/**
	 * Returns null for element types other than project, folder and file.
	 */
	public CMSProject getProject() {
		if(element instanceof CMSProject)
		{
			return ((CMSProject)element).getProject();
		}
		else if(element instanceof CMSFolder)
		{
			return ((CMSFolder)element).getProject();
		}
		else if(element instanceof CMSFile)
		{
			return ((CMSFile)element).getProject();
		}
		else
		{
			return null;	
		}
	}	
	
	public ICMSElement getNodeElement() 
	{
	  return element;
	}
	
	public String getRelease() {
		return element.getRelease();
	}

	/**sets the element associated to the view node*/
	public void setNodeElement(ICMSElement inNode) {
		element = inNode;
	}
	
	public String getAssociatedTasks(){
		return element.getAssociatedTasks();
	}

	public String getTaskNumber(){
		return element.getTaskNumber();
	}
	
	public String getCRNumber(){
		return element.getCRNumber();
	}
	
	/**
	 * Only CMSProblem elements have a CR display name. Anything else throws IllegalStateException.
	 */
	public String getCRDisplayName(){
		if(element instanceof CMSProblem)
		{
			return element.getCRDisplayName();
		}
		else
		{
			throw new IllegalStateException("Must be a CMSProblem: " + this.getClass().getName());
		}
	}
	
	/**
	 * Only CMSTask elements have a task display name. Anything else throws IllegalStateException.
	 */
	public String getTaskDisplayName(){
		if(element instanceof CMSTask)
		{
			return element.getTaskDisplayName();
		}
		else
		{
			throw new IllegalStateException("Must be a CMSTask: " + this.getClass().getName());			
		}
	}
	
	public String getStatus(){
		return element.getStatus();
	}

	public void setStatus(String inStatus)
	{
		element.setStatus(inStatus);
	}
	
	public void setRelease(String inRelease)
	{		
		element.setRelease(inRelease);
	}
			
	/**gets relative path of file or dir */
	public String getRelativePath() {
		if(element instanceof CMSProject)
		{
			return((CMSProject)element).getRelativePath();
		}
		else if(element instanceof CMSFolder)
		{
			return ((CMSFolder)element).getRelativePath();
		}
		else if(element instanceof CMSFile)
		{
			return ((CMSFile)element).getRelativePath();
		}
		else if(element instanceof CMSHistoryElement)
		{
			return ((CMSHistoryElement)element).getContentsFile();
		}
		else
		{
			throw new IllegalStateException("Must be a file, directory or project: " + this.getClass().getName());			
		} 
	}

	/**sets the relative path of file or dir*/
	public void setRelativePath(String inRelativePath) {
		if(element instanceof CMSProject)
		{
			((CMSProject)element).setRelativePath(inRelativePath);
		}
		else if(element instanceof CMSFolder)
		{
			((CMSFolder)element).setRelativePath(inRelativePath);
		}
		else if(element instanceof CMSFile)
		{
			((CMSFile)element).setRelativePath(inRelativePath);
		}
		else
		{
			throw new IllegalStateException("Must be a file, directory or project: " + this.getClass().getName());			
		} 
	}
		
	public void setTaskNumber(String taskNumber){
		element.setTaskNumber(taskNumber);
	}
	
	public void setCRNumber(String crNumber){
		element.setCRNumber(crNumber);
	}
	
	public void setAssociatedTaskString(String tasks){
		element.setAssociatedTasks(tasks);
	}
	
	public String getDateModified(){
		return element.getDateModified();
	}
	
	public String getDateCreated(){
		return element.getDateCreated();
	}
	
	public String getComment() {
		return element.getComment();
	}
		
	/**equality test - compares the four part names of the wrapped elements*/
	public boolean equals(Object o)
	{
		if(o instanceof CMSViewElement)
		{
			CMSViewElement e2 = (CMSViewElement)o;
		
			//checked exceptions are reported here instead of being thrown
			try{
				String str1 = element.getFourPartName();
				String str2 = e2.getFourPartName();
				return str1.equals(str2);
			} catch(CmsException ex)
			{
				UIPlugin.reportMessage(ex.toString(), Message.ERROR);			
			}
			catch(BlankPasswordException ex)
			{
				UIPlugin.reportMessage(ex.toString(), Message.ERROR);												
			}
			
			return false;
		}
		else 
		{
			return false;
		}
	}
	
	/**
	 * Hashes the same four-part name that equals compares, so wrappers that are equal share a
	 * hash. Every element whose name lookup fails hashes to -1.
	 */
	public int hashCode() {
		//checked exceptions are reported here instead of being thrown
		try {
			return element.getFourPartName().hashCode();
		} catch(CmsException ex)
		{
			UIPlugin.reportMessage(ex.toString(), Message.ERROR);			
		}
		catch(BlankPasswordException ex)
		{
			UIPlugin.reportMessage(ex.toString(), Message.ERROR);												
		}
		
		return -1;
	}

	public String getMemberStatus(){
		return element.getMemberStatus();
	}

	public String getDisplayName(){
		return element.getDisplayName();
	}
	
	public void setMemberStatus(String memberStatus){
		element.setMemberStatus(memberStatus);
	}

	public void setDisplayName(String displayName){
		element.setDisplayName(displayName);
	}
	
}
