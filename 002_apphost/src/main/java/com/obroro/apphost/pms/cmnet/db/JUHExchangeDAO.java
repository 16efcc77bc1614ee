/*
 * Reads room-change records for the configured hotel, joined with the reason, the user and the
 * guest, from a query built to fit the given criteria. readByCriteria appends one SQL clause for
 * each criterion present through applyCriteria, then binds the values through bindCriteria. The
 * two methods must test the criteria in the same order so that each ? receives its value. extract
 * maps each row into a JUHExchange.
 */
package com.obroro.apphost.pms.cmnet.db;

import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.settings.api.services.ISettingsService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class JUHExchangeDAO {

	@Autowired
	private ISettingsService settingsService;

	/**
	 * Column aliases written by readByCriteria and read back by extract; the two must stay equal.
	 */
	private final String UH_ANTERIOR = "UH_ANTERIOR";
	private final String UH_ATUAL = "UH_ATUAL";
	private final String DATA = "DATA";
	private final String HORA = "HORA";
	private final String MOTIVO = "MOTIVO";
	private final String HOSPEDE = "HOSPEDE";
	private final String ALTEROU = "ALTEROU";
	private final String RESERVA = "RESERVA";
	private final String USUARIO = "USUARIO";
	private final String DATA_CHECKIN = "DATA_CHECKIN";
	private final String DATA_CHECKOUT_PREV = "DATA_CHECKOUT_PREV";

	/**
	 * Forces IN_CHECKIN to true before the caller's criteria are copied in, so a caller who passes
	 * IN_CHECKIN false overrides it.
	 */
	public List<JUHExchange> readInCheckinTransfers(Connection conn, Map<EUhExchangeCriteria, Object> criteria) throws Exception {
		Map<EUhExchangeCriteria, Object> fullCriteria = new HashMap<>();
		fullCriteria.put(EUhExchangeCriteria.IN_CHECKIN, true);
		if (criteria != null)
			fullCriteria.putAll(criteria);
		return readByCriteria(conn, fullCriteria);
	}

	/**
	 * Builds the query, then binds and runs it. Statement and result set are closed by
	 * try-with-resources, and the caller keeps the Connection. The ORDER BY must come after every
	 * criterion clause.
	 */
	public List<JUHExchange> readByCriteria(Connection conn, Map<EUhExchangeCriteria, Object> criteria) throws Exception {
		StringBuilder query = new StringBuilder();
		query.append(" SELECT ");
		query.append("     L.CODUHANT ").append(UH_ANTERIOR).append(", L.CODUHNOVA ").append(UH_ATUAL).append(", ");
		query.append("     L.TRGDTINCLUSAO AS ").append(DATA).append(", ");
		query.append("     TO_CHAR(L.TRGDTINCLUSAO,'HH24:MI:SS') AS ").append(HORA).append(", ");
		query.append("     M.DESCRICAO ").append(MOTIVO).append(", ");
		query.append("     H.SOBRENOME || ',' || H.NOME AS ").append(HOSPEDE).append(", ");
		query.append("     NULL ").append(ALTEROU).append(", ");
		query.append("     L.NUMRESERVA ").append(RESERVA).append(", ");
		query.append("     MOV.DATACHEGREAL ").append(DATA_CHECKIN).append(", MOV.DATAPARTPREVISTA ").append(DATA_CHECKOUT_PREV).append(", ");
		query.append("     U.NOMEUSUARIO ").append(USUARIO);
		query.append(" FROM ");
		query.append(" LOGMUDANCAUH L, ");
		query.append(" MOTIVOSFRONT M, ");
		query.append(" USUARIOSISTEMA U, ");
		query.append(" HOSPEDE H, MOVIMENTOHOSPEDES MOV, RESERVASFRONT R  ");
		query.append(" WHERE ");
		query.append("       ( L.IDHOTEL = ").append(settingsService.getCMNetHotelID()).append(" ) ");
		query.append("   AND (L.IDMOTIVO = M.IDMOTIVO) ");
		query.append("   AND (L.IDUSUARIO = U.IDUSUARIO) ");
		query.append("   AND (L.IDHOSPEDE = H.IDHOSPEDE(+)) ");
		query.append("\tAND (MOV.IDRESERVASFRONT=R.IDRESERVASFRONT)   ");
		query.append("\tAND (L.NUMRESERVA=R.NUMRESERVA)   ");
		query.append("\tAND (MOV.PRINCIPAL='S')   ");
		applyCriteria(criteria, query);
		query.append(" ORDER BY L.CODUHANT ");

		try (PreparedStatement statement = conn.prepareStatement(query.toString())) {
			bindCriteria(criteria, statement);
			try (ResultSet rs = statement.executeQuery()) {
				List<JUHExchange> list = new ArrayList<>();
				while (rs.next()) {
					list.add(extract(rs));
				}

				return list;
			}
		}
	}

	/**
	 * Appends filter clauses in a fixed order: DATE_GT, DATE_LT, IN_CHECKIN, ROOM_OLD_EQ,
	 * ROOM_NEW_EQ. IN_CHECKIN splices the hotel ID into the text and adds no placeholder. Its
	 * value must be a Boolean; a null value fails on unboxing.
	 */
	private void applyCriteria(Map<EUhExchangeCriteria, Object> criteria, StringBuilder query) {
		if (criteria == null || criteria.isEmpty())
			return;
		if (criteria.containsKey(EUhExchangeCriteria.DATE_GT))
			query.append(" and (l.data >= TO_DATE(?,'DD/MM/YYYY')) ");

		if (criteria.containsKey(EUhExchangeCriteria.DATE_LT))
			query.append(" and (l.data <= TO_DATE(?,'DD/MM/YYYY')) ");

		if (criteria.containsKey(EUhExchangeCriteria.IN_CHECKIN) && (boolean) criteria.get(EUhExchangeCriteria.IN_CHECKIN))
			query.append(" AND L.NUMRESERVA IN ( SELECT NUMRESERVA FROM RESERVASFRONT WHERE STATUSRESERVA=2 and idhotel=").append(settingsService.getCMNetHotelID()).append(" ) ");

		// A blank or missing room code adds no clause, and bindCriteria skips it the same way.
		String roomOld = (String) criteria.get(EUhExchangeCriteria.ROOM_OLD_EQ);
		if (!JStringUtils.isBlank(roomOld))
			query.append(" AND L.CODUHANT=?");

		String roomNew = (String) criteria.get(EUhExchangeCriteria.ROOM_NEW_EQ);
		if (!JStringUtils.isBlank(roomNew))
			query.append(" AND L.CODUHNOVA=?");
	}

	/**
	 * Binds values in the order applyCriteria appended their placeholders. For example, with
	 * DATE_LT and ROOM_OLD_EQ "101", the date goes to index 1 and "101" to index 2. Dates are
	 * bound as text and must be DD/MM/YYYY to satisfy TO_DATE.
	 */
	private void bindCriteria(Map<EUhExchangeCriteria, Object> criteria, PreparedStatement statement) throws SQLException {
		if (criteria == null || criteria.isEmpty())
			return;
		int index = 1;
		if (criteria.containsKey(EUhExchangeCriteria.DATE_GT))
			statement.setString(index++, String.valueOf(criteria.get(EUhExchangeCriteria.DATE_GT)));

		if (criteria.containsKey(EUhExchangeCriteria.DATE_LT))
			statement.setString(index++, String.valueOf(criteria.get(EUhExchangeCriteria.DATE_LT)));

		String roomOld = (String) criteria.get(EUhExchangeCriteria.ROOM_OLD_EQ);
		if (!JStringUtils.isBlank(roomOld))
			statement.setString(index++, roomOld);

		String roomNew = (String) criteria.get(EUhExchangeCriteria.ROOM_NEW_EQ);
		if (!JStringUtils.isBlank(roomNew))
			statement.setString(index++, roomNew);
	}

	/**
	 * Maps one result row into a JUHExchange. The guest text is split back into name and surname.
	 */
	public JUHExchange extract(ResultSet rs) throws Exception {
		JUHExchange exchange = new JUHExchange();
		exchange.setDate(JResultSetUtils.getDate(rs, DATA));

		String guest = JResultSetUtils.getString(rs, HOSPEDE);
		// Because of the outer join on HOSPEDE, a record without a guest yields just "," (null
		// concatenates as empty), which takes the empty-guest branch below.
		if (!guest.replace(",", "").trim().isEmpty()) {
			// "SOBRENOME,NOME"; limit -1 keeps an empty first name
			exchange.setGuest(new JGuest(guest.split(",", -1)[1], guest.split(",", -1)[0]));
		} else {
			exchange.setGuest(new JGuest("", ""));
		}

		exchange.setNewRoom(JResultSetUtils.getString(rs, UH_ATUAL));
		exchange.setOldRoom(JResultSetUtils.getString(rs, UH_ANTERIOR));
		exchange.setReason(JResultSetUtils.getString(rs, MOTIVO));
		exchange.setReserve(JResultSetUtils.getString(rs, RESERVA));
		exchange.setUser(JResultSetUtils.getString(rs, USUARIO));
		exchange.setCheckinDate(JResultSetUtils.getDate(rs, DATA_CHECKIN));
		exchange.setProvidedCheckout(JResultSetUtils.getDate(rs, DATA_CHECKOUT_PREV));
		return exchange;
	}

}
