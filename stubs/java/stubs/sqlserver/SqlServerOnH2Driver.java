/*
 * STAND-IN for the SQL Server JDBC driver (SQL Server cannot run here). It accepts URLs
 * "jdbc:sqlserver:h2:<H2 URL rest>" and hands every call on to H2 (run in MODE=MSSQLServer),
 * rewriting, in the SQL of prepareStatement, the one T-SQL construct H2 lacks:
 *   IF NOT EXISTS(q) BEGIN INSERT INTO t (cols) VALUES(v) END
 * becomes
 *   INSERT INTO t (cols) SELECT v WHERE NOT EXISTS(q)
 * Nothing else is rewritten.
 */
package stubs.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class SqlServerOnH2Driver implements Driver {
	public static final String PREFIX = "jdbc:sqlserver:h2:";

	private static final Pattern IF_NOT_EXISTS_INSERT = Pattern.compile(
			"IF\\s+NOT\\s+EXISTS\\s*\\((.*?)\\)\\s*BEGIN\\s+INSERT\\s+INTO\\s+(\\S+)\\s*\\(([^)]*)\\)\\s*VALUES\\s*\\((.*?)\\)\\s*END",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	static {
		try {
			java.sql.DriverManager.registerDriver(new SqlServerOnH2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static String rewrite(String sql) {
		return IF_NOT_EXISTS_INSERT.matcher(sql).replaceAll("INSERT INTO $2 ($3) SELECT $4 WHERE NOT EXISTS($1)");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection h2 = org.h2.Driver.load().connect("jdbc:h2:" + url.substring(PREFIX.length()), info);
		InvocationHandler handler = (proxy, method, args) -> {
			if (method.getName().equals("prepareStatement")) {
				args[0] = rewrite((String) args[0]);
			}
			try {
				return method.invoke(h2, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		};
		return (Connection) Proxy.newProxyInstance(SqlServerOnH2Driver.class.getClassLoader(), new Class<?>[] { Connection.class }, handler);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
