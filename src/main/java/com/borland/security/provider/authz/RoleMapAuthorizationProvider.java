package com.borland.security.provider.authz;

import com.borland.security.spi.AuthorizationServiceProvider;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.Resource;
import com.borland.security.spi.RolePermission;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The default authorization provider: the roles of a domain and their rules come from the
 * domain's rolemap file (option rolemap_path), as Rule.write writes them:
 * <pre>
 * # comment
 * Role {
 *   attr=value, attr!=value      all of the caller's attributes, no more
 *   *attr=value                  these among the caller's attributes
 *   *(attr=value, attr!=value)
 * }
 * </pre>
 * A caller is in a role when one of its rules matches the attributes of its distinguished
 * name, its other attributes (group, ...) or both together. The alias a run-as role runs as
 * is the option runas.&lt;role&gt; (an alias of the vault or use-caller-identity).
 */
public class RoleMapAuthorizationProvider
   implements AuthorizationServiceProvider
{
      public void
   initialize(String name, Map options) throws InitializationException
   {
      _name = name;
      _options = options;
      String path = (String) options.get( "rolemap_path" );
      // the domain every provider has (named null) points at a rolemap that need not exist: no rules
      if ( "AuthzService_null".equals( name ) && !new java.io.File( path ).exists() )
         return;
      try {
         read( path );
      } catch ( IOException e ) {
         throw new InitializationException( "Could not read rolemap " + path + ": " + e.getMessage() );
      }
   }


      private void
   read(String path) throws IOException, InitializationException
   {
      BufferedReader in = new BufferedReader( new FileReader( path ) );
      try {
         String role = null;
         List rules = null;
         String line;
         int lineno = 0;
         while ( ( line = in.readLine() ) != null ) {
            lineno++;
            line = line.trim();
            String where = path + ":" + lineno + ": ";
            if ( line.length() == 0 || line.startsWith( "#" ) )
               continue;
            if ( role == null ) {
               if ( !line.endsWith( "{" ) || line.length() == 1 )
                  throw new InitializationException( where + "expecting <role> {, got " + line );
               role = line.substring( 0, line.length() - 1 ).trim();
               rules = new ArrayList();
            }
            else if ( line.equals( "}" ) ) {
               Collections.sort( rules );
               _roles.put( role, rules );
               role = null;
            }
            else {
               rules.add( parseRule( line, where ) );
            }
         }
         if ( role != null )
            throw new InitializationException( path + ": role " + role + " has no closing }" );
      } finally {
         in.close();
      }
   }


      private Rule
   parseRule(String line, String where) throws InitializationException
   {
      Rule rule = new Rule();
      if ( line.startsWith( "*" ) ) {
         rule.star( true );
         line = line.substring( 1 ).trim();
         if ( line.startsWith( "(" ) && line.endsWith( ")" ) )
            line = line.substring( 1, line.length() - 1 );
      }
      for ( StringTokenizer st = new StringTokenizer( line, "," ); st.hasMoreTokens(); ) {
         String a = st.nextToken().trim();
         int eq = a.indexOf( '=' );
         if ( eq <= 0 || eq == a.length() - 1 )
            throw new InitializationException( where + "expecting attribute=value, got " + a );
         boolean not = a.charAt( eq - 1 ) == '!';
         String attr = a.substring( 0, not ? eq - 1 : eq ).trim();
         String value = a.substring( eq + 1 ).trim();
         if ( value.length() > 1 && value.startsWith( "\"" ) && value.endsWith( "\"" ) )
            value = value.substring( 1, value.length() - 1 );
         rule.add( not ? new NotAssertion( attr, value ) : new Assertion( attr, value ) );
      }
      try {
         rule.finish();
      } catch ( IllegalRuleException e ) {
         throw new InitializationException( where + e.getMessage() );
      }
      return rule;
   }


      public String
   getName() { return _name; }


      public PermissionCollection
   getPermissions(Resource resource, Privileges privileges)
   {
      Map dn = privileges.getDNAttributes() == null ? new HashMap() : privileges.getDNAttributes();
      Map attrs = privileges.getAttributes();
      Map both = new HashMap( dn );
      both.putAll( attrs );
      Map[] candidates = { dn, attrs, both };

      Permissions perms = new Permissions();
      for ( Iterator i = _roles.entrySet().iterator(); i.hasNext(); ) {
         Map.Entry e = (Map.Entry) i.next();
         rules:
         for ( Iterator r = ((List) e.getValue()).iterator(); r.hasNext(); ) {
            Rule rule = (Rule) r.next();
            for ( int c = 0; c < candidates.length; c++ ) {
               if ( rule.matches( candidates[c] ) ) {
                  perms.add( new RolePermission( (String) e.getKey() ) );
                  break rules;
               }
            }
         }
      }
      return perms;
   }


      public String
   getRunAsAlias(String role) { return (String) _options.get( "runas." + role ); }


      private String _name;
      private Map _options;
      private Map _roles = new LinkedHashMap();
}
