/*
 * Holds the names of the roles in a collection, kept sorted under a roleCollectionId, and resolves
 * them to Role objects only when they are needed, through RoleManager.getRoleInstance and a
 * LazyCache that every change to the names invalidates. size, isEmpty and contains read only the
 * names, while iteration, getRoles and save load the Role objects. save deletes every row for the
 * id and then inserts one row per role, and setRowSet refills the names from a query result.
 * ENGINE_ROLES names the engine-wide collection, which getRolesForCurrentFolder filters by folder
 * access.
 */
package se.c2.business.entity.user.role;

import com.google.common.base.Joiner;
import com.google.common.base.Supplier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.util.IdentifierRegistry;
import se.c2.data.access.PersistentCollection;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.user.FatalRoleException;
import se.c2.util.cache.LazyCache;

public class RoleCollection implements PersistentCollection<Role>, Serializable, Iterable<Role> {
    
    private static Logger logger = LoggerFactory.getLogger( RoleCollection.class );
    
    public static final String ROLE_COLLECTION_TABLE = "RoleCollection", ROLE_COLL_ROLENAME = "roleName", ROLE_COLL_ID = "roleCollectionId";
    /**
     * Initial capacity of the name list.
     */
    private static final int AVERAGE_SIZE = 2;

    /**
     * Collection id of the engine-wide set of roles, used by getEngineRoles,
     * getRolesForCurrentFolder and RoleManager.
     */
    public static final int ENGINE_ROLES = -4;    
    
    /** An id refering to a number of Roles in a RoleCollection. */
    private int roleCollectionId = -1;

    /** Contains a list of the names of the roles in the RoleCollection. */
    private final List<String> rolesName = new ArrayList<String>( AVERAGE_SIZE );
    
    /** Contains a list of all the roles in the RoleCollection. */
    private final LazyCache<List<Role>> roles = new LazyCache<List<Role>>(new Supplier<List<Role> >() {
        // Runs on the first get after each invalidate, rebuilding the list from the current names.
        @Override
        public List<Role> get() {
            return loadRoles();
        }
     });

    /** Creates a new instance of RoleCollection. */
    public RoleCollection() {
        // A new collection takes the next number of the "roleCollectionRoot" series; the package
        // constructor below reuses an existing id.
        roleCollectionId = getNextRoleCollectionId(); 
    }
    
    RoleCollection( int collectionId ) {
        roleCollectionId = collectionId;
    }
    
    /**
     * @return A RoleCollection.
     */
    public static RoleCollection getEngineRoles() {
    	return AirportContext.context().getRoleManager().getRoleCollection(ENGINE_ROLES); 
    }

    /**
     * @return The next number in the number series for the RoleCollections.
     */
    private synchronized int getNextRoleCollectionId() {
        return IdentifierRegistry.getNextIdentificator( "roleCollectionRoot" );
    }
               
    /** 
     * Stores the RoleCollection.
     * @deprecated use storeCollection in RoleManager
     * @throws se.c2.exceptions.user.FatalRoleException A fatal RoleException.
     */
    @Deprecated
    public void storeCollection() throws FatalRoleException {
        AirportContext.context().getRoleManager().storeCollection( this );
    }

    public List<Role> getRoles() {
    	return roles.get();
    }
   
    private List<Role> loadRoles() {
        // Each name costs one retrieve through getRoleInstance, and the result follows the sorted
        // order of the names.
        List<Role> result = new ArrayList<Role>( rolesName.size() );
        
        for( String roleName : rolesName ) {
            // For each element in rolesName a role-object is found
            // and added to the result.
        	result.add( AirportContext.context().getRoleManager().getRoleInstance( roleName ) );
        }
        
        return result;
    }
    
    /** @return The RoleCollectionId.  */
    public int getRoleCollectionId() { return roleCollectionId; }
     
    public int size() { return rolesName.size(); }
    
    public boolean isEmpty() { return rolesName.isEmpty(); } 
    
    /**
     * Matches by name only; any non-Role argument returns false.
     */
    public boolean contains( Object role ) {
        if( role instanceof Role )
            return rolesName.contains( ((Role)role).getName() );
        return false;
    }
    
    /**
     * Iterating loads every Role object, so this may query the database.
     */
    public boolean containAction( String actionName ) {
        for(Role role : this){
            if( role.isSubAction( actionName ) ) return true;
        }
        return false;
    }

    public boolean add( Role role ) {               
        return add( role.getName() );
    }
    
    /**
     * Duplicates are kept. The list is re-sorted on each add, for example ["GUEST"] plus "ADMIN"
     * gives ["ADMIN","GUEST"].
     */
    private boolean add( String roleName ) {        
        rolesName.add( roleName );
        Collections.sort( rolesName, getRoleComparator() );
        roles.invalidate();      
        return true;
    }
    
    private Comparator<String> getRoleComparator() {
        return new Comparator<String>() {            
            public int compare( String role1, String role2 ) {
                // Natural String order, so it is case-sensitive: uppercase names sort before
                // lowercase ones.
                return role1.compareTo( role2 );                   
            }
        };
    }    
        
    public boolean remove( Role role ) {
        // Removes only the first name that matches; the cache is invalidated even when nothing was
        // removed.
        boolean removed = rolesName.remove( role.getName() );
        roles.invalidate();        
        return removed;
    }
    
    public void clear() {
        rolesName.clear();
        roles.invalidate();
    }
    
    /**
     * The rows for this id are deleted first, so the stored rows end up matching the names
     * exactly. Example: id 7 with ADMIN and GUEST gives one DELETE and two INSERTs, with values 7,
     * 7, "ADMIN", 7, "GUEST". The index into getRoles lines up with rolesName because loadRoles
     * keeps the order of the names.
     */
    public StatementBundle save() {
        StatementBundle stmt = new StatementBundle();                 
        
        stmt.merge( delete() );
        stmt.appendSql(";");
        
        for( int i = 0; i < size(); i++ ) {
            stmt.appendSql( "INSERT INTO " + ROLE_COLLECTION_TABLE + "(" + ROLE_COLL_ID
                    + "," + ROLE_COLL_ROLENAME + ") VALUES (?,?);" );
            stmt.addValue( getRoleCollectionId() );            
            stmt.addValue( getRoles().get(i).getName() );
        }
                
        return stmt;
    }
    
    /**
     * No parameterized save is built; callers get null.
     */
    public StatementBundle save(Map parameters) {
        return null;
    }

    public StatementBundle retrieve() {
        StatementBundle stmt = new StatementBundle();              
            
        stmt.appendSql( " SELECT * FROM " +  ROLE_COLLECTION_TABLE + " WHERE " 
                + ROLE_COLL_ID + " = ?" );
        stmt.addValue( getRoleCollectionId() );
                        
        return stmt;    
    }

    public StatementBundle retrieve(Map parameters) {
        return null;
    }

    public StatementBundle delete() {
        StatementBundle stmt = new StatementBundle();
        stmt.appendSql( "DELETE FROM " + ROLE_COLLECTION_TABLE 
                + " WHERE " + ROLE_COLL_ID + " = ?" );
        
        stmt.addValue(getRoleCollectionId() );        
        return stmt;
    }

    public StatementBundle delete(Map parameters) {
        return null;
    }

    /**
     * save already starts with the same delete, so this bundle holds the delete twice before the
     * inserts.
     */
    public StatementBundle update() {
        StatementBundle stmt = new StatementBundle();
        
        stmt.merge( delete() );
        stmt.appendSql(";");        
        stmt.merge( save() );
        
        return stmt;
    }

    public StatementBundle update(Map parameters) {
        return null;
    }
    
    public void setRowSet(RowSet rowset) {                    
        // Cleared first, so a null or empty rowset leaves the collection empty.
        rolesName.clear();
        if( rowset != null && !rowset.isEmpty() ) {
            while( rowset.hasNext() ) {
                String roleName = (String) rowset.getElement( ROLE_COLL_ROLENAME );
                // Each row's name is read before the cursor advances; add keeps the list sorted as
                // rows arrive.
                add( roleName );
                rowset.next();                
            }
        }        
        roles.invalidate();
    }    
    
    public List<Role> getListResult(){ 
    	// A copy, so callers can change the list without affecting the cached roles.
    	return new ArrayList<Role>( roles.get() );
    }
        
    public static List<Role> getRolesForCurrentFolder(XMTreeNode nodeFolder) {   
        logger.debug( "Filter for folderNode : " + nodeFolder.getId() );
        RoleCollection roleCollection = AirportContext.context().getRoleManager().getRoleCollection(ENGINE_ROLES);
        List<Role> roles = new ArrayList<Role>();
        //For each role in engineRoles
        for(Role currRole : roleCollection) {
            // RoleManager.getFolderRoot returns 0 when the role has no folder row and -1 when the
            // stored path does not parse as an integer.
            int rolesRootFolder = AirportContext.context().getRoleManager().getFolderRoot(currRole.getId() );
            //Check if the current nodeFolder is child of the rolesFolders
            if( isParentOf(nodeFolder, rolesRootFolder) ) {                 
                //The rolesFolders and it's children with access restriction.
                String[] treeList = AirportContext.context().getFolderManager().getRestrictedChildNodes(currRole.getId(), rolesRootFolder);
                //Check if treeList contains the nodeFolder id. This means that no access is granted
                if( hasFolderAccess( treeList, nodeFolder ) ) {
                    roles.add(currRole);
                }                
            }
        }        
        return roles;
    }

    /**
     * Access is denied when the folder's id is in the restricted list; a non-numeric entry throws
     * NumberFormatException.
     */
    private static boolean hasFolderAccess( String[] noAccessFolderList, XMTreeNode currentFolder ) 
        throws NumberFormatException {
        for ( String nodeID : noAccessFolderList ) {
            if( Integer.parseInt( nodeID ) == currentFolder.getId() ) {
                return false;
            }
        }
        return true;
    }    
    
    /**
     * The walk starts at the node itself, so a folder that is the root counts as inside it.
     * Example: node 12 with parent 5 and grandparent 1, checked against root 5, returns true.
     */
    private static boolean isParentOf( XMTreeNode currentFolderNode, int rolesRootFolder ) {
        XMTreeNode tmpTreeNode = currentFolderNode;
        //Walk up the tree looking for the roles root folder
        while( tmpTreeNode != null ) {
            if( tmpTreeNode.getId() == rolesRootFolder ) {
                return true;
            }
            tmpTreeNode = (XMTreeNode)tmpTreeNode.getParent();
        }
        return false;
    }
    
    public String toString() {
        return "roleCollection{"+ roleCollectionId + ", " + Joiner.on(',').join( rolesName ) + "}";
    }
   
    /**
     * Iterates over the cached list, loading the roles if the cache has been invalidated.
     */
    public Iterator<Role> iterator() {
        return getRoles().iterator(); 
    }
  
}
