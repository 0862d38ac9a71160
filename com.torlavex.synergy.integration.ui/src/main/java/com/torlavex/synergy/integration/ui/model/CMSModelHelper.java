/*
 * Works out relationships between versions in a history graph, where each history element lists
 * its predecessors and successors by four-part name. Both public methods first rebuild topmap, a
 * name-to-model index of the supplied versions, and resolve every listed name through it, so names
 * outside the supplied list are treated as absent. getCommonAncestor walks back from two versions
 * to a shared predecessor, and computeParallel flags every version as parallel or not relative to
 * a current version. The recursive walkers share a visited map so each version is expanded at most
 * once per walk.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CMSModelHelper {
	  
	  /**
	   * Name-to-model index, cleared and refilled at the start of each public method; the private
	   * walkers receive it as their set parameter.
	   */
	  HashMap <String, CMSViewModel> topmap = null;
	  /**
	   * Parallel set from the latest computeParallel call, keyed by four-part name, always holding
	   * the current version.
	   */
	  HashMap <String, CMSViewModel> pmap = null;
	  CMSHistoryView view = null;
	  /**
	   * Current version of the running computeParallel call; getValidSuccessors reads it to keep
	   * that version's direct predecessors out.
	   */
	  CMSViewModel curverForParalleComputation=null;

	  public CMSModelHelper(){
			topmap = new HashMap<String, CMSViewModel>();
			pmap = new HashMap<String, CMSViewModel>();
			
	  }

	  /**
	   * Returns the first predecessor met along e2's first-predecessor chain that is also an
	   * ancestor of e1, or e1 when none is met. Example: D's predecessors are C then A, and B's
	   * predecessor is A. With e1 = D and e2 = B, e1's ancestors are {C, A} and B lists A, so A is
	   * returned.
	   */
	  public CMSViewModel getCommonAncestor(CMSViewModel e1, CMSViewModel e2, ArrayList list)
	  {
		   
		if(e1==null || e2==null)
				 return null;
			
		if(list ==null)
				 return null;
		
		// This early return happens before topmap is cleared, so the index keeps the previous
		// call's entries.
		if(list.size() < 3)
				 return e1;
		  
		 topmap.clear();
		  
		 CMSViewModel ca=null;
		  
		  int len = list.size();
		  
		  for (int j = 0; j < len; j++) {
			  
				CMSViewModel el = (CMSViewModel) list.get(j);
				
				topmap.put(el.getFourPartName(), el);
			  
			  }
		  
		 CMSViewModel cur = null;
		 
		 CMSViewModel seek = null;
		 
			// Collect all predecessors of e1
		 	HashMap e1pmap = getAllPredecessors(e1, topmap, null);
	    	// getAllPredecessors gives null when e1 has no predecessors or is not a history
	    	// element, so such an e1 yields null rather than the e1 fallback.
	    	if(e1pmap == null){
	    		return null;
	    	}
	    	
    		cur = e2;
    		
    		ICMSElement curelement = cur.getNodeElement();
    		
    		ArrayList e2plist = null;
    		if(curelement instanceof CMSHistoryElement){
    			e2plist = ((CMSHistoryElement)curelement).getPredecessor();
    		}
    		
    		/// See if there is a predecessor of e2 among e1 predecessors
	    	
	    	boolean searching = true;
    		
    		// Each round checks all predecessors of the current node, then steps to the first one
    		// only; it stops on a match, an empty list, or a first predecessor missing from
    		// topmap.
    		while(searching && e2plist!=null && e2plist.size() > 0){
    			
	    		for(int l=0;l<e2plist.size();l++){

	    			seek = (CMSViewModel) e1pmap.get(e2plist.get(l).toString());
	    			
	    			if(seek!=null){
	    				ca = seek;
	    				break;
	    			}
	    		}
	    		
	    		if(ca!=null){
	    			searching = false;
	    			break;
	    		}else{
	    			// continue the walk along the first predecessor of the list
	    			cur = topmap.get(e2plist.get(0).toString());
	    			if(cur!=null){
	    				curelement = cur.getNodeElement();
	    				if(curelement instanceof CMSHistoryElement){
	    	    			e2plist = ((CMSHistoryElement)curelement).getPredecessor();
	    	    		}
	    			}else{
	    				// predecessor not found
	    				searching = false;
	    				break;
	    			}
	    		}
    		
    		}
    		
    		if(ca==null)
    			ca = e1;
    	
    	return ca;
    	
	   }
		
	/**
	 * Marks a model parallel when it is in pmap: the current version, plus successors gathered
	 * below its ancestors, minus its direct predecessors and direct successors. Example: with A→B,
	 * A→C, C→D and current B, the walk climbs to A and collects C and D, so B, C and D become
	 * parallel and A does not. A four-part-name failure is reported and rethrown, with a
	 * blank-password failure wrapped in CmsException.
	 */
	public void computeParallel(CMSViewModel curVersion, final ArrayList<CMSViewModel> allVersion) throws CmsException {
		  
		  topmap.clear();
		  
		  int len = allVersion.size();
		  
		  for (int j = 0; j < len; j++) {
			  
				CMSViewModel mymdl = allVersion.get(j);
				
				CMSHistoryElement el = (CMSHistoryElement) mymdl.getNodeElement();
				
				String str = "";
				
				try {
					
					str = el.getFourPartName();
					
				} catch (CmsException e) {
					UIPlugin.reportMessage(e.toString(),
							Message.ERROR);
					throw e;
				} catch (BlankPasswordException e) {
					UIPlugin.reportMessage(e.toString(),
							Message.ERROR);
					throw new CmsException(e.toString());
				}
				
				topmap.put(str, mymdl);
			  
			  }
		  
		  String curfpname = "";
		  
		  	curfpname = curVersion.getFourPartName();
		  	
			// Seeding visited with the current version stops the successor walks from entering it.
			HashMap<String, CMSViewModel> visited = new HashMap<String, CMSViewModel>();
			
			visited.put(curfpname, curVersion);
			
			if(pmap==null){
				pmap = new HashMap<String, CMSViewModel>();
			}
			
			curverForParalleComputation = curVersion;
		
			pmap = getParallelSet(curVersion, topmap, visited);
			
			if(pmap!=null){
				pmap.put(curfpname, curVersion);
				
				// get the immediate successors and  remove them
				
				HashMap immediateSuccessor = getImmediateSuccessors(curverForParalleComputation, topmap);
				
				// Removing the direct successors keeps versions derived straight from the current
				// one out, even when an ancestor's walk reached them by another path.
				if(immediateSuccessor !=null){
					
					Set keySet = immediateSuccessor.keySet();
					
					Object [] keyary = keySet.toArray();
					
					for(int k=0;k<keyary.length; k++){
						
						String str = keyary[k].toString();
						
						pmap.remove(str);
					}
				}
				
			}else{
				// With a null set, only the current version ends up parallel.
				pmap = new HashMap<String, CMSViewModel>();
				pmap.put(curfpname, curVersion);
			}
			
			// Set the isParallel flag for the elements in allVersion
			
			for (int j = 0; j < len; j++) {
				
				CMSViewModel mymdl = allVersion.get(j);
				
				CMSHistoryElement el = (CMSHistoryElement) mymdl.getNodeElement();
				
				String str = "";
				
				try {
					
					str = el.getFourPartName();
					
				} catch (CmsException e) {
					UIPlugin.reportMessage(e.toString(),
							Message.ERROR);
					throw e;
				} catch (BlankPasswordException e) {
					UIPlugin.reportMessage(e.toString(),
							Message.ERROR);
					throw new CmsException (e.toString());
				}
					
				
				// Every version not in pmap is set to false explicitly, so flags from an earlier
				// computation do not linger.
				CMSViewModel element = pmap.get(str);
				
				if(element !=null){
					
					el.setParallel(true);
					
				}else{
					
					el.setParallel(false);
				}
				
				mymdl.setNodeElement(el);
				
				allVersion.set(j,mymdl);
			}
			
	  }
		
	/**
	 * Climbs one chosen predecessor per level and gathers that predecessor's unvisited
	 * descendants, merging in the results of higher levels. The climb ends when no predecessor
	 * resolves, which returns null.
	 */
	private HashMap <String, CMSViewModel>  getParallelSet(CMSViewModel curVersion, HashMap set, HashMap <String, CMSViewModel> visited){
			
			HashMap <String, CMSViewModel>  pset = new HashMap<String, CMSViewModel>();
			
			// first get a predecessor and add the successors
			
			CMSViewModel pred = getValidPredecessor(curVersion, set, visited);
			
			// this version may be parallel but that is not important. What is important is
			// no versions should be added which are successors of this predecessor
			
			if(pred ==null){
				return null;
			}
			
					String str = "";
					
					str = pred.getFourPartName();

					visited.put(str, pred);
				
				pset = getValidSuccessors(pred, set, visited);
					
			HashMap tempmap = getParallelSet(pred, set, visited);
			
			if(tempmap!=null){
				pset = addMaps(pset, tempmap);
			}
			
			return pset;
				
	  }
	  
	/**
	 * Several predecessors go to getSinglePredecessor; a single name is resolved through set and
	 * may give null if unindexed.
	 */
	private  CMSViewModel getValidPredecessor(CMSViewModel curVersion, HashMap set, HashMap visited){
			
			CMSViewModel pred = null;
			
			ArrayList alist = ((CMSHistoryElement) curVersion.getNodeElement()).getPredecessor();
			
			if(alist == null) return null;
			
			if(alist.size() > 1){
				
				pred = getSinglePredecessor(alist, curVersion, set);
				
				return pred;
			}
			
			if(alist.size() == 0) return null;
			
			if(alist.size() == 1){
				
				String str = (String)alist.get(0);
				
				if(str !=null){
					
					pred = (CMSViewModel)set.get(str);
					
						return pred;
				}
			}
			
			return null;
			
	  }
	  
	/**
	 * Depth-first over successors: each unvisited one is marked visited and expanded whether or
	 * not it is kept, but is added only when it is not a direct predecessor of the version under
	 * computation. Returns null for a node without successors, which addMaps treats as empty.
	 */
	private HashMap <String, CMSViewModel> getValidSuccessors(CMSViewModel curVersion, HashMap set, HashMap <String, CMSViewModel> visited){
			
			HashMap <String, CMSViewModel> sset = new HashMap<String, CMSViewModel>();
			
			ArrayList alist = ((CMSHistoryElement) curVersion.getNodeElement()).getSuccessor();
			
			if(alist==null) return null;
			if(alist.size()==0) return null;
				
			int len = alist.size();
			
			for(int i=0;i<len;i++){
				String str = (String)alist.get(i);
				
				CMSViewModel el = (CMSViewModel) set.get(str);
			
				try {
					
					if(el != null && visited.get(el.getFourPartName())==null){

						if(!arePredecessorSuccessor(el, curverForParalleComputation)){
							sset.put(el.getFourPartName(), el);
						}
						visited.put(el.getFourPartName(), el);
					
						HashMap tmap = getValidSuccessors(el, set, visited);
					
						sset = addMaps(sset, tmap);
					}
				} catch (CmsException e) {
					 
					UIPlugin.reportMessage(e.toString(),
                             Message.ERROR);
				}
			}
			
				return sset;
			
	  }
	
	/**
	 * True when e2's four-part name appears in e1's successor list, so e1 is a direct predecessor
	 * of e2.
	 */
	private boolean arePredecessorSuccessor(CMSViewModel e1, CMSViewModel e2) throws CmsException{
		
		boolean flag = false;
		
		ArrayList e1SuccessorList = ((CMSHistoryElement) e1.getNodeElement()).getSuccessor();
		
		if(e1SuccessorList==null || e1SuccessorList.size()==0){
        	return false;
        }
		String str1="";
		
		String str2 = "";
		
		str2 = e2.getFourPartName();
		
		for( int j = 0; j < e1SuccessorList.size(); j++ ){
			
			str1 = e1SuccessorList.get(j).toString();
			
			if(str1.compareTo(str2)==0){
				flag = true;
				break;
			}
         
		}
     
		return flag;
	}
	
	/**
	 * Returns the first listed predecessor that has exactly one successor, otherwise the last one
	 * in the list found in set. Example: a (2 successors), b (1) gives b; a (2), c (3) gives c.
	 */
	private  CMSViewModel getSinglePredecessor(ArrayList alist, CMSViewModel curVersion, HashMap set){
				
				CMSViewModel pred = null;
				String key = "";
				
				int i = alist.size();
				
				for(int j=0;j<i;j++){
					
					key = alist.get(j).toString();
					
					if(set.get(key) == null)
						continue;
					pred = (CMSViewModel) set.get(key);
					
					int succ = getSuccessroCount(pred);
					
					if(succ == 1){
						return pred;
					}
				}
				
			return pred;
	  }
	  
	private int getSuccessroCount(CMSViewModel el){
				
				CMSHistoryElement e = (CMSHistoryElement)el.getNodeElement();
				
				ArrayList lst = e.getSuccessor();
				
				if(lst == null)
					return 0;
				else
					return lst.size();
				 
	  }
	
	/**
	 * Direct successors of curVersion found in set, keyed by four-part name; null when it has
	 * none.
	 */
	private HashMap getImmediateSuccessors(CMSViewModel curVersion, HashMap set){
		
			HashMap <String, CMSViewModel> sset = new HashMap<String, CMSViewModel>();
			
			CMSHistoryElement e = (CMSHistoryElement) curVersion.getNodeElement();

			ArrayList alist = e.getSuccessor();
			
			if(alist==null) return null;
			if(alist.size()==0) return null;
				
			int len = alist.size();
			
			for(int i=0;i<len;i++){
				
				String str = (String)alist.get(i);
				
				CMSViewModel el = (CMSViewModel) set.get(str);
				
				String fpname="";
				if(el == null)
					continue;
				
				fpname = el.getFourPartName();
				
				sset.put(fpname, el);
			}
			
			return sset;
	}
	
	/**
	 * Modifies set1 in place, or creates it when null; on duplicate names the entry from set2
	 * wins.
	 */
	private  HashMap<String, CMSViewModel> addMaps(HashMap <String, CMSViewModel> set1, HashMap set2){
			
			if(set1==null ){ 
				set1 = new HashMap<String, CMSViewModel>();
			}
			
			if(set2 == null)
				return set1;
			
			Collection cl = set2.values();
			
			Iterator itr = cl.iterator();
			
			while(itr.hasNext()){
				
				CMSViewModel el = (CMSViewModel)itr.next();
				
				String str = "";
				
				str = el.getFourPartName();
				
				set1.put(str, el);
			}
			return set1;
	}
	
	/**
	 * Gathers every ancestor of cur reachable through set. A null visited starts a new map seeded
	 * with cur; recursive calls share it, so shared ancestors are expanded once. Returns null when
	 * cur has no predecessors or is not a history element.
	 */
	private HashMap getAllPredecessors(CMSViewModel cur, HashMap set, HashMap <String, CMSViewModel> visited){
		   
		   if(visited == null){
			   visited = new HashMap<String, CMSViewModel>();
			   visited.put(cur.getFourPartName(),cur);
		   }
			   
			
			HashMap <String, CMSViewModel> sset = new HashMap<String, CMSViewModel>();
		   
			ICMSElement curelement = cur.getNodeElement();
    		
    		ArrayList alist = null;
    		if(curelement instanceof CMSHistoryElement){
    			alist = ((CMSHistoryElement)curelement).getPredecessor();
    		}
				
					
			if(alist==null) return null;
			if(alist.size()==0) return null;
				
			int len = alist.size();
			
			for(int i=0;i<len;i++){
				String str = (String)alist.get(i);
				
				CMSViewModel el = (CMSViewModel) set.get(str);
				
				if(el != null && visited.get(el.getFourPartName())==null ){
					sset.put(el.getFourPartName(), el);
				
					visited.put(el.getFourPartName(),el);
					
					HashMap tmap = getAllPredecessors(el, set, visited);
					
					sset = addMaps(sset, tmap);
				}
			}
			
				return sset;
		   
	  }

}
