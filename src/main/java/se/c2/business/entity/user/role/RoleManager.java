package se.c2.business.entity.user.role;

import com.google.common.base.Function;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.CustomFieldCollection;
import se.c2.business.customfield.CustomFieldManager;
import se.c2.business.entity.permissions.Action;
import se.c2.business.entity.permissions.ActionCollection;
import se.c2.business.permissions.PermissionsFacade;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.user.FatalRoleException;
import se.c2.exceptions.user.RoleException;
import se.c2.util.resources.RM;

/**
 * Creates, updates, deletes and looks up roles and role collections through the broker.
 */
public class RoleManager  {
    
    private static final Logger logger = LoggerFactory.getLogger(RoleManager.class);
    
    /**
     * Creates a new role and adds it to the engine roles collection.
     * @deprecated use saveRoleCollection(Set actions, String roleName)
     */
    @Deprecated
    public Role saveRoleCollection(List<Action> actions, String name) throws RoleException {
        
        Role newRole = createNewRole(name, actions);
        RoleCollection roleCollection= getRoleCollection(RoleCollection.ENGINE_ROLES);
        roleCollection.add(newRole);
        
        try {
            AirportContext.context().getBroker().updateObject( roleCollection, null );
        } 
        catch( SQLException ex ) {
            throw new FatalRoleException( "unknownError", ex );
        }
        return newRole;
    }
    
    public Role saveRoleCollection(Set<Action> actions, String name) throws RoleException {

        // The role is saved before it is added to the engine collection. If the collection update
        // fails, FatalRoleException is thrown.
        Role newRole = createNewRole(name, actions);
        RoleCollection roleCollection = getRoleCollection(RoleCollection.ENGINE_ROLES);
        roleCollection.add(newRole);
        
        try {
            AirportContext.context().getBroker().updateObject(roleCollection, null);
        } 
        catch( SQLException ex ) {
            throw new FatalRoleException( "unknownError", ex );
        }
        return newRole;
    }
      
    public CustomFieldCollection createCollection( Role role, String actionName,
                                               Collection<Integer> customFieldIds, String language ) throws SQLException {
        // With no custom field ids nothing is saved and null is returned.
        if( customFieldIds.isEmpty() ) {
            return null;        
        }
                        
        CustomFieldCollection cfc = new CustomFieldCollection();
        cfc.setName( "" );
        cfc.setType( "none" );
        cfc.setLanguage( language );
        cfc.setVisiblity( true );
        
        for( Integer id : customFieldIds ) {
            CustomField cf = CustomField.getInstance( id );
            cfc.addCustomField( cf );
        }
               
        // The id is created before saving, so the relation below can refer to the collection id.
        cfc.createMyId();
        AirportContext.context().getBroker().saveObject( cfc, null );
        CustomFieldManager.saveRelation(PermissionsFacade.mapActionToOperationId(actionName), cfc.getCollectionId(), role.getName());
        
        return cfc;
    }
    
    private RowSet result = null;
        
    /**
     * Returns the role's search-folder tree path as an int. Gives 0 when there is no row or the
     * query fails, and -1 when the value is not an integer. Only the first row is used.
     */
    public int getFolderRoot( int roleid ) {
        
        int folderRoot = 0;
        // Do not reuse the result of an earlier call if this query fails
        result = null;
        
        try {     
            StatementBundle statement = new StatementBundle( "SELECT SearchFolders.treePath as id " +
                                                             "FROM RoleAccess INNER JOIN SearchFolders "+
                                                             "ON RoleAccess.criteriaId = SearchFolders.searchId " +
                                                             "WHERE (RoleAccess.roleId=?)" );
            statement.addValue( roleid );
            result = AirportContext.context().getBroker().executeRetrieveQuery(statement);
        }
        catch( Exception ex ) {
            logger.error( "Unable to retrieve root folder.", ex );
        }       
        
        try {
            if( result != null && !result.isEmpty() && result.hasNext() ) {
                String tmpFolderRoot = result.getElement( "id" ).toString();
                folderRoot = Integer.parseInt( tmpFolderRoot );
                result.next();
            } 
            return folderRoot;
        }
        catch( NumberFormatException e ){
            logger.error( "Unable to parse root folder.", e );
            return -1;
        }
    }

    /**
     * True when at least one Roles row has exactly this name.
     */
    private boolean existRole( String roleName ) throws FatalRoleException {
        StatementBundle query = new StatementBundle( "SELECT TOP 1 * FROM Roles WHERE name=?" );
        query.addValue( roleName );
        
        if( AirportContext.context().getBroker().executeRetrieveQuery( query ).isEmpty() ) {
            return false;
        }   
        return true;
    }
    
    public void deleteRole( String oldRoleName ) throws RoleException {
        // The role must exist before it is loaded and deleted; an unknown name throws
        // roleNotExist.
        if( !existRole( oldRoleName ) ) {
            throw new RoleException( "roleNotExist" );
        }
        
        Role role = getRoleInstance(oldRoleName);
        
        try { AirportContext.context().getBroker().deleteObject(role, null); } 
        catch( SQLException sql ) { throw new FatalRoleException( "unknownError", sql ); }
    }
    
    /**Use the other createNewRole, with actionSet
     * @deprecated
     */
    @Deprecated
    public Role createNewRole( String newRoleName, List<Action> actions ) throws RoleException {
        Set<Action> actionSet = new HashSet<Action>();
        actionSet.addAll(actions);
        return createNewRole(newRoleName, actionSet);
    }
    
    public Role createNewRole( String newRoleName, Set<Action> actions ) throws RoleException {        
        // Names must be unique, so the check runs before the insert. An SQL failure is wrapped in
        // FatalRoleException.
        if( existRole( newRoleName ) ) {
            throw new RoleException( "roleAlreadyExists" );
        }
              
        try {
            Role role = new Role( newRoleName, actions );
            AirportContext.context().getBroker().saveObject( role, null );       
            return role;
        }
        catch( SQLException sql ) {
            throw new FatalRoleException("unknownError", sql );
        }
    }
    
    /** Use other updateRole, with actionSet
     * @deprecated
     */
    @Deprecated
    public Role updateRole( Role role, List<Action> actions ) {
        Set<Action> actionSet = new HashSet<Action>();
        actionSet.addAll(actions);
        return updateRole(role, actionSet);
    }
    /**
     * An unknown role name leads to a new role that takes the actions already held by role. A
     * known name is updated with the id of role and the given actions.
     */
    public Role updateRole( Role role, Set<Action> actions ) {
                
        /** if role not exists create a new one instance */
        if( !existRole( role.getName() ) ) {
            return createNewRole( role.getName(), role.getActionCollection() );
        }
        
        // Create a Role instance and update role.

        Role updatedRole = new Role( role.getName(), role.getId(), actions );
        try {                         
            AirportContext.context().getBroker().updateObject( updatedRole, null );        
            return updatedRole;
        }
        catch( SQLException sql ) {              
            throw new FatalRoleException( "unknownError", sql );
        }
    }
    
     /**
     * Retrieve all roles
     * @return a List<Role> retrieved from the database    
     * @throws se.c2.exceptions.user.FatalRoleException
     */
    public static List<Role> getAllRoles() throws FatalRoleException {    
        return RoleCollection.getEngineRoles().getRoles();
    }
    
    /**
     * The role's collection id must already be set; its actions are replaced by whatever is stored
     * for that id.
     */
    static void loadActions( Role role ) throws SQLException {
        /** ActionCollection that holds the actions related to the role */
        ActionCollection roleActions = new ActionCollection( role.getCollectionId() );
        AirportContext.context().getBroker().retrieveObject( roleActions, null );
        role.setActions( roleActions.getActionCollection() );
    }

    /**
     * The placeholder name "" and id -1 stay in place when no row matches roleName.
     */
    public Role getRoleInstance( String roleName ) throws FatalRoleException {
        
        // Initiating a new 'empty' role instance
        /** Role representing current role from database. */
        Role role = new Role( "", -1, new ArrayList<Action>(1) ); 
        
        try{
            Map param = new HashMap<String, String>(1);
            param.put( Role.BY_ROLE_NAME, roleName );
            AirportContext.context().getBroker().retrieveObject( role, param );
            return role;
        }
        catch( SQLException sql ) {
          throw new FatalRoleException( "unknownError", sql );
        }
    }
    
    /**
     * Retrieve a List of roles with the specified permission for an action
     * @param actionName the action to retrieve role access to
     * @return List of Role instances
     */
    public static List<Role> getRoles( String actionName ) throws RoleException {
        // Loads all engine roles again on every call.
        List<Role> roles = getAllRoles();
        List<Role> resultRoles = new ArrayList<Role>();
        
        logger.debug("Role:GetRoles [ActionName] = " + actionName);
        
        for( Role role : roles ) {
            if( role.isSubAction( actionName ) ) {               
                resultRoles.add( role );
            }
            logger.debug("Role:GetRoles [Role] = "+role.getName()+" [Action permission] = "+role.isSubAction( actionName ) );
        }
        
        return resultRoles;
    }    
    
    /**
     * Determine if role is a ChildRole. A ChildRole is defined by family member.
     * @param role the name of the role
     * @return true if the role is defined to be a part of the ChildRole
     */
    public boolean isChildRole( String role ) {
        // A comma-separated list read from resources; each entry is trimmed and compared
        // case-sensitively.
        String childRoles = RM.getString( "UserFamilySupport", "childRoles", "" );
        String[] roles = childRoles.split(",");
        for (String childRole : roles) {
            if (role.equals(childRole.trim())) {
                return true;
            }
        }
        return false;
    }
      
    /**
     * Persist a role collection
     * @param roleCollection the collection to persist
     * @throws se.c2.exceptions.user.FatalRoleException if failed
     */
    public void storeCollection( RoleCollection roleCollection ) throws FatalRoleException {
        try {
            AirportContext.context().getBroker().saveObject( roleCollection, null );
        } 
        catch( SQLException e ) {
            // The SQLException is not attached as the cause.
            throw new FatalRoleException( "unknownError" );
        }
    } 
    
    /** Gets the RoleCollection for a roleCollectionId.
     * @param collectionId The id to the RoleCollection.
     * @return The RoleCollection asked for, or a newly created RoleCollection if none is found.
     */
    public RoleCollection getRoleCollection( int collectionId ) {    
        // The loaded collection is returned only when retrieve reports 1. Otherwise a new, empty
        // collection with a fresh id is returned, not one with collectionId; a database failure
        // throws FatalRoleException.
        try { 
            RoleCollection roleCollection = new RoleCollection( collectionId );
            int result = AirportContext.context().getBroker().retrieveObject( roleCollection, null );
            if( result == 1 ) {
                return roleCollection;
            }
            else {
                return new RoleCollection();
            }    
        }
        catch( SQLException sqle ) {
            throw new FatalRoleException( "unknownError", sqle );
        }
    }
    
    public static Function<String, Role> roleNameToRole(){
        return new Function<String, Role>() {
            @Override
            public Role apply(@Nonnull String value) {
               // The name is trimmed before lookup, so " ADMIN " finds "ADMIN".
               return AirportContext.context().getRoleManager().getRoleInstance( value.trim() );
            }         
        };
    }
}
