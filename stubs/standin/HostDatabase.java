package standin;

import com.plusmpm.CUF.util.extension.InternalDataBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in helper: parameterised SQL on the host's internal database, for the host API stand-ins.
 */
public final class HostDatabase {

    /** Makes one object of a result row. */
    public interface Row<T> {
        T read(ResultSet rs) throws SQLException;
    }

    private HostDatabase() {
    }

    /**
     * Each call opens its own connection from the host settings and closes it along with the
     * statement and rows; an SQLException is rethrown wrapped in an IllegalStateException.
     */
    public static <T> List<T> query(String sql, Row<T> row, Object... parameters) {
        try (Connection con = InternalDataBase.connect(); PreparedStatement statement = prepare(con, sql, parameters);
                ResultSet rs = statement.executeQuery()) {
            List<T> result = new ArrayList<>();
            while (rs.next()) {
                result.add(row.read(rs));
            }
            return result;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void update(String sql, Object... parameters) {
        try (Connection con = InternalDataBase.connect(); PreparedStatement statement = prepare(con, sql, parameters)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, Object... parameters) throws SQLException {
        PreparedStatement statement = con.prepareStatement(sql);
        for (int i = 0; i < parameters.length; i++) {
            statement.setObject(i + 1, parameters[i]);
        }
        return statement;
    }
}
