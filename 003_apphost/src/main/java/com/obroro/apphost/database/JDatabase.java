/*
 * Builds INSERT, SELECT, UPDATE and DELETE statements over a connection that the caller owns.
 * Values from ContentValues, limits and filter arguments are bound as '?' parameters through bind,
 * in the order collected. Table names, column lists and where or order-by text go into the SQL as
 * given. The write methods wrap SQLException in RuntimeException, while query throws it and hands
 * an open ResultSet to the caller, who releases it with closeResult.
 */
package com.obroro.apphost.database;

import com.obroro.apphost.database.utils.ContentValues;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acesso JDBC sobre uma conexão recebida, que não é fechada aqui.<br>
 * Os valores de {@link ContentValues} vão como parâmetros; os filtros (where) chegam prontos.
 */
public class JDatabase {

    private final Connection connection;

    public JDatabase(Connection connection) {
        this.connection = connection;
    }

    /**
     * Insere a linha e devolve a chave gerada.
     */
    public long insertEntity(String table, ContentValues values) {
        List<String> columns = new ArrayList<String>();
        List<Object> args = new ArrayList<Object>();
        // Columns and values come from the same pass, so the Nth column always pairs with the Nth
        // '?'.
        for (Map.Entry<String, Object> e : values.valueSet()) {
            columns.add(e.getKey());
            args.add(e.getValue());
        }
        String sql = "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
                + String.join(", ", java.util.Collections.nCopies(columns.size(), "?")) + ")";
        // Generated keys are requested so the auto-assigned key can be returned.
        try (PreparedStatement ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, args);
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                if (keys.next()) {
                    return keys.getLong(1);
                }
            }
            // Reached only when no key comes back, after the row has already been written.
            throw new SQLException("Nenhuma chave gerada ao inserir em " + table);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Consulta aberta: {@link #closeResult(ResultSet)} fecha o ResultSet e o seu statement; se só o
     * ResultSet for fechado, o statement é fechado pelo pool quando a conexão for fechada.
     *
     * @param columns nulo seleciona todas as colunas
     * @param where   nulo ou vazio não filtra
     */
    public ResultSet query(String table, String[] columns, String where, String orderBy, Long limit,
                           Long offset) throws SQLException {
        String sql = "SELECT " + (columns == null ? "*" : String.join(", ", columns)) + " FROM " + table;
        if (where != null && !where.trim().isEmpty()) {
            sql += " WHERE " + where;
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            sql += " ORDER BY " + orderBy;
        }
        List<Object> args = new ArrayList<Object>();
        // An OFFSET always follows a LIMIT: with only offset=20 the SQL ends in "LIMIT ? OFFSET
        // ?", bound to Long.MAX_VALUE and 20.
        if (limit != null || offset != null) {
            sql += " LIMIT ?";
            args.add(limit != null ? limit : Long.MAX_VALUE);
        }
        if (offset != null) {
            sql += " OFFSET ?";
            args.add(offset);
        }
        // Not in try-with-resources, because the statement must stay open with the ResultSet it
        // returns.
        PreparedStatement ps = connection.prepareStatement(sql);
        try {
            bind(ps, args);
            return ps.executeQuery();
        } catch (SQLException e) {
            // Closed only on failure; on success it passes to the caller with the result.
            ps.close();
            throw e;
        }
    }

    public void closeResult(ResultSet result) {
        try {
            if (result != null) {
                // The statement is fetched before the result closes, because getStatement throws
                // on a closed ResultSet.
                Statement st = result.getStatement();
                result.close();
                if (st != null) {
                    st.close();
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Atualiza as colunas de {@code values} nas linhas do filtro; {@code whereArgs} preenche os
     * '?' do filtro. Devolve o número de linhas alteradas.
     */
    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        List<String> sets = new ArrayList<String>();
        List<Object> args = new ArrayList<Object>();
        for (Map.Entry<String, Object> e : values.valueSet()) {
            sets.add(e.getKey() + "=?");
            args.add(e.getValue());
        }
        // Set values come first and filter arguments after them, matching the SQL order. With
        // {name: 'x'}, where "id=?" and {"5"}, the SQL is "UPDATE t SET name=? WHERE id=?", bound
        // to 'x' then '5'.
        if (whereArgs != null) {
            args.addAll(java.util.Arrays.asList(whereArgs));
        }
        String sql = "UPDATE " + table + " SET " + String.join(", ", sets);
        if (where != null && !where.trim().isEmpty()) {
            sql += " WHERE " + where;
        }
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            bind(ps, args);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public int delete(String table, String where) {
        String sql = "DELETE FROM " + table;
        if (where != null && !where.trim().isEmpty()) {
            sql += " WHERE " + where;
        }
        // A plain Statement, since nothing is bound.
        try (Statement st = connection.createStatement()) {
            return st.executeUpdate(sql);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static void bind(PreparedStatement ps, List<Object> args) throws SQLException {
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            if (value == null) {
                // JDBC numbers parameters from 1, hence i + 1.
                ps.setNull(i + 1, java.sql.Types.NULL);
            } else {
                ps.setObject(i + 1, value);
            }
        }
    }
}
