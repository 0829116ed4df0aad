/*
 * Maps one named role and its actions, inherited from ActionCollection, to the Roles table by
 * building parameterized StatementBundle SQL for retrieve, save, update and delete, which the
 * broker runs. After a query, setRowSet copies the row's id and name back and loads the role's
 * actions through RoleManager.loadActions. The constructors either copy the inherited collection
 * id into id or pass the same roleId to both, so the Roles row and its action rows share one key.
 * Equality and hashing go by name alone. The permission checks call isSubAction with fixed action
 * names.
 */
package se.c2.business.entity.user.role;

import com.google.common.base.Function;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.permissions.Action;
import se.c2.business.entity.permissions.ActionCollection;
import se.c2.data.access.PersistentObject;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.user.FatalRoleException;

public class Role extends ActionCollection implements PersistentObject, Serializable {
    
    /**
     * Name is the key used for equality, hashing, lookups and the RoleCollection rows.
     */
    private String name;
    /**
     * Kept equal to the inherited collection id so that the role row and its action rows use the
     * same key.
     */
    private int id;
    
    private static Logger logger = LoggerFactory.getLogger( Role.class );
    
    private static final String ROLE_NAME = "name", ROLE_TABLE = "Roles";        
    private static final String RETRIEVE_ALL = "retrieve_all", ROLE_ID = "roleId";
    /**
     * Only its presence in the parameter map matters; the login value itself is read from the
     * separate "login" key.
     */
    private static String BY_USERID_CRITERIA = "BY_USERID_CRITERIA";

        
    /**
     * Package-visible so that RoleManager.getRoleInstance can put the name under this key before
     * retrieving.
     */
    static final String BY_ROLE_NAME = "byRoleName";
    private static final String ROLE_ACCESS_TABLE = "RoleAccess";
    private static final String ROLE_PERMISSIONS_TABLE = "RolePermissions";
    private static final String USER_ROLE = "UserRole";

    /**
     *  @deprecated To create/modify roles use AirportContext.context().getRoleManager().saveRoleCollection(Set actions, String roleName)
     */
    @Deprecated
    Role( String roleName, int roleId, List<Action> actions ) {
        // The superclass takes the given id, and id is then read back from it.
        super( roleId, actions );
        this.id = getCollectionId();
        this.name = roleName;
    } 
    
    Role( String roleName, int roleId, Set<Action> actions ) {
        super( roleId, actions );
        this.id = getCollectionId();
        this.name = roleName;
    }
    
    /**
     *  @deprecated To create/modify roles use AirportContext.context().getRoleManager().saveRoleCollection(Set actions, String roleName)
     */
    @Deprecated
    Role( String roleName, List<Action> actions ) {
        // No id is given, so the superclass assigns the collection id and this role adopts it.
        super( actions );
        this.id = getCollectionId();
        this.name = roleName;      
    }

    Role( String roleName, Set<Action> actions ) {
        super( actions );
        this.id = getCollectionId();
        this.name = roleName;      
    }
    
    public Role( String roleName, int roleId ) {
        // Starts with no actions; they are loaded later, for instance by setRowSet.
        super( roleId, Collections.<Action>emptyList() );
        this.id = roleId;
        this.name = roleName;
    }
     
    /** 
     * @return The roles ID.
     */
    public int getId() { return id; }
    
    /** 
     * @return The roles name.
     */
    public String getName() { return name; }         
    
    public void setName( final String name ) { 
        this.name = name;
    }
       
    /**
     * The keys are checked in a fixed order, so a map holding both the name key and the user key
     * takes the by-name query; with none of the three keys it returns null. Example: {byRoleName:
     * "GUEST"} gives "SELECT R.roleId, R.name FROM Roles R where name=?" bound to "GUEST".
     */
    public StatementBundle retrieve( Map parameters ) {
        StatementBundle stmt = new StatementBundle();
        
        // Retrieve a Role by Role name.
        if( parameters.containsKey( BY_ROLE_NAME ) ) {
            String name = (String) parameters.get(BY_ROLE_NAME);
            stmt.appendSql( "SELECT R.roleId, R.name FROM " + ROLE_TABLE + " R where name=?" );        
            stmt.addValue( name );
            return stmt;
        }
        
        // Retrieve a Roles by loginName
        if( parameters.containsKey( BY_USERID_CRITERIA ) ) {
            String loginName = (String) parameters.get( "login" );
            String select = "SELECT R." + ROLE_ID + " ," + ROLE_NAME;
            String from = " FROM " + ROLE_TABLE + " R,"+USER_ROLE + " UR";
            String where = " WHERE R." + ROLE_ID + " = UR." + ROLE_ID + " AND login= ?"; 
            stmt.appendSql( select + from + where );
            stmt.addValue( loginName );
            return stmt;
        }

        // Retrieve all role values.
        if( parameters.containsKey( RETRIEVE_ALL )) {
            // The left outer join keeps roles that have no ActionCollection rows.
            stmt.appendSql("SELECT * FROM " + ROLE_TABLE +" R LEFT OUTER JOIN ActionCollection" + 
                    " AC  ON R." + ROLE_ID + " = AC.collectionId" );            
            return stmt;            
        }        
        
        return null;
    }

    public StatementBundle retrieve() {
        StatementBundle stmt = new StatementBundle();
        // This is an inner join, so a role without ActionCollection rows yields no rows here.
        stmt.appendSql( "SELECT " + ROLE_ID + " ," + ROLE_NAME + ", actionId" + 
                ", collectionId FROM " + Role.ROLE_TABLE + 
                " R, ActionCollection AC " +
                "WHERE R." + ROLE_ID + "=? AND " +
                "R." + ROLE_ID + " = AC.collectionId" );
        stmt.addValue( id );
        return stmt;
    }

    /**
     * Columns and values are built in two bundles and merged, so the placeholders bind in column
     * order. Example: id 5, name "ADMIN" gives "INSERT INTO Roles(roleId,name) VALUES (?,?); "
     * with values 5 and "ADMIN", followed by the superclass's save statements. A null name leaves
     * the name column out.
     */
    public StatementBundle save() {
        StatementBundle stmt = new StatementBundle();
        stmt.appendSql( "INSERT INTO " + ROLE_TABLE + "(" + ROLE_ID );
        StatementBundle stmt2 = new StatementBundle();
        stmt2.appendSql( ") VALUES (?" );
        stmt2.addValue( id );
        
        if( name != null ) {
            stmt.appendSql( "," + ROLE_NAME );
            stmt2.appendSql( ",?" );
            stmt2.addValue( name );
        }
        
        stmt2.appendSql( "); " );
        
        stmt.merge(stmt2);
        stmt.merge(super.save());
        
        return stmt;
    }

    public StatementBundle update() {
        StatementBundle stmt = new StatementBundle();
        stmt.appendSql( "UPDATE " + ROLE_TABLE + " SET " );
        StatementBundle stmt2 = new StatementBundle();
        // Held in a second bundle so that the id value binds after the name value once the two are
        // merged.
        stmt2.appendSql( " WHERE " + ROLE_ID + "=?;" );
        stmt2.addValue( id );

        if( name != null ) {
            stmt.appendSql( ROLE_NAME + "=? " );
            stmt.addValue( name );
        }
        
        stmt.merge(stmt2);
        stmt.merge(super.update());

        return stmt;
    }

    /**
     * The rows that refer to the role are deleted before the Roles row. Three placeholders are
     * each bound to the same id, in order, the RoleCollection rows go by the role's name, and the
     * superclass delete comes last.
     */
    public StatementBundle delete() {
        StatementBundle stmt = new StatementBundle();
        stmt.appendSql("DELETE " + ROLE_PERMISSIONS_TABLE + " WHERE " + ROLE_ID + " = ?;");
        stmt.appendSql("DELETE " + ROLE_ACCESS_TABLE + " WHERE " + ROLE_ID + " = ?;");
        stmt.appendSql("DELETE " + ROLE_TABLE + " WHERE " + ROLE_ID + " = ?;");
        stmt.appendSql("DELETE " + RoleCollection.ROLE_COLLECTION_TABLE + " WHERE " + RoleCollection.ROLE_COLL_ROLENAME + " = ?;");
        stmt.addValue(id);
        stmt.addValue(id);
        stmt.addValue(id);
        stmt.addValue(name);
        stmt.merge(super.delete());
        return stmt;
    }
    
    /**
     * The object is changed only when the row has both a role id and a name; otherwise it stays as
     * it was.
     */
    public void setRowSet( RowSet rowset ) {
        if( rowset != null && !rowset.isEmpty() ) {
            Integer dbRoleId = (Integer) rowset.getElement( ROLE_ID );
            String roleName = (String) rowset.getElement( ROLE_NAME );
            if( dbRoleId != null && roleName != null ) {
                this.id = dbRoleId;
                // Keeps the collection id in step with id, so loadActions fetches this role's
                // actions.
                setCollectionId( dbRoleId );
                setName( roleName );
                try{ RoleManager.loadActions( this ); } 
                catch( SQLException ex ){
                    // The SQLException is wrapped, because setRowSet declares no checked
                    // exception.
                    throw new FatalRoleException( "unknownError", ex );
                }
            }
        }
    }
    
    /**
     * Only names are compared, so two Role objects with different ids but the same name are equal.
     */
    public boolean equals( Object otherRole ) {
        if( otherRole == this ) 
            return true;
        else if( !(otherRole instanceof Role) )
            return false;
        else {
            Role oRole = (Role)otherRole;
            return Objects.equals( this.name, oRole.getName() );
        }
    }
    
    public int hashCode() {
        int result = 17;
        // Matches equals by hashing the name alone: 37*17 + name.hashCode(), which is 629 + the
        // name's hash, or 629 for a null name.
        result = 37 * result + ( this.name == null ? 0 : this.name.hashCode() );
        return result;        
    }
    
    public Object getValue(){ return name; }
    
    public boolean isAdmin() {   
        return isSubAction( "ENGINE.ROLEDETAILS.ADMIN" );
    }
        
    public boolean isGuest() {   
        // Compares case-sensitively to "GUEST", so "guest" is not a guest role.
        return name.compareTo( "GUEST" ) == 0;
    }
      
    public boolean isCMAdmin() {   
        return isSubAction( "ENGINE.ROLEDETAILS.BAADMIN" );
    }
    
    public boolean hasPresistentSelection(){
        return isSubAction("ENGINE.SELECTION.SAVE");
    }
    
    public String toString() {
        return "Role{"+ "name=" + name + ", id=" + id +'}';    
    }
   
    /**
     * Returns a Guava Function for turning collections of roles into role names.
     */
    public static Function<Role, String> roleToRoleName(){       
        return  new Function<Role, String>() {
            @Override
            public String apply(@Nonnull Role role) {
                return role.getName();
            }         
        };            
    }
}
