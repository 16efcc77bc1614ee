/*
 * Reads the room list from the hotel database in either of two schemas and writes a room's
 * maintenance note back. readOracle runs the query built by getQueryOracle and maps each row into
 * a JRoom, using extractDetail for the guest counts; readPsql maps rows of the internet table into
 * the same JRoom shape and fills the fields that table lacks with empty or default values. The
 * room query, the user query and the update filter by the hotel ID read from the settings service
 * on every call. The caller owns the Connection; on success each method closes its own statement
 * and result set.
 */
package com.obroro.apphost.pms.cmnet.db;

import com.obroro.apphost.commons.entity.JGuestDetail;
import com.obroro.apphost.commons.entity.enums.EUHStatus;
import com.obroro.apphost.settings.api.services.ISettingsService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class JRoomDAO {

	private static final Logger log = LoggerFactory.getLogger(JRoomDAO.class);

	/**
	 * Supplies the hotel ID that is spliced directly into the SQL text of getQueryOracle,
	 * readUsers and updateNote.
	 */
	@Autowired
	private ISettingsService settingsService;
	
	/**
	 * Column aliases shared by getQueryOracle and readOracle; an alias renamed in one place must
	 * be renamed in the other, or the read fails on the missing column.
	 */
	private static final String HORA_CHECKIN = "hora_checkin";
	private static final String DATA_CHECKOUT_PREV = "data_checkout_prev";
	private static final String DATA_CHECKIN = "data_checkin";
	private static final String SOBRENOME = "sobrenome";
	private static final String NOME = "nome";
	private static final String STATUS_GOV = "status_gov";
	private static final String STATUS_UH = "status_uh";
	private static final String NUMERO = "NUMERO";
	private static final String QTDE_HOSP = "qtde_hosp";
	private static final String OBSERVACAO = "observacao";
	private static final String ANDAR = "ANDAR";
	private static final String OPERACAO = "OPERACAO";
	private static final String ULTIMAALTERACAO = "ULTIMAALTERACAO";
	private static final String QTDCAMACASAL = "QTDCAMACASAL";
	private static final String QTDCAMASOLTEIRO = "QTDCAMASOLTEIRO";
	private static final String QTDCAMAADICIONAL = "QTDCAMAADICIONAL";
	private static final String NUMRESERVA = "numreserva";
	private static final String SEXO = "sexo";
	
	/**
	 * Runs the Oracle room query and builds one JRoom per active room of the configured hotel. A
	 * room with no reservation joined still yields a row, with null reservation fields.
	 */
	public List<JRoom> readOracle(Connection conn) throws Exception {
		try {
			java.sql.Statement statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(getQueryOracle());

			List<JRoom> list = new ArrayList<>();
			while (rs.next()) {
				String numero = JResultSetUtils.getString(rs, NUMERO);
				// The status description is upper-cased and must match an EUHStatus constant
				// exactly; any other text throws IllegalArgumentException, which ends the whole
				// read in the catch below.
				EUHStatus status = EUHStatus.valueOf(JResultSetUtils.getString(rs, STATUS_UH).toUpperCase());
				String statuvGov = JResultSetUtils.getString(rs, STATUS_GOV);
				JGuest guest = null;
				// The guest name is kept only for occupied rooms, so a room whose status is not
				// OCUPADO has a null guest even when a reservation is joined.
				if (status == EUHStatus.OCUPADO) {
					guest = new JGuest(JResultSetUtils.getString(rs, NOME), JResultSetUtils.getString(rs, SOBRENOME));
				}
				// May be null when the room has no reservation counts; see extractDetail.
				JGuestDetail detail = extractDetail(rs);
				Date checkinDate = JResultSetUtils.getDate(rs, DATA_CHECKIN);
				Date checkoutDate = JResultSetUtils.getDate(rs, DATA_CHECKOUT_PREV);
				String checkinHour = JResultSetUtils.getString(rs, HORA_CHECKIN);
				String note = JResultSetUtils.getString(rs, OBSERVACAO);
				String floor = JResultSetUtils.getString(rs, ANDAR);
				String operation = JResultSetUtils.getString(rs, OPERACAO);
				Date lastChange = JResultSetUtils.getDate(rs, ULTIMAALTERACAO);
				String doubleBed = JResultSetUtils.getString(rs, QTDCAMACASAL);
				String singleBed = JResultSetUtils.getString(rs, QTDCAMASOLTEIRO);
				String additionalBed = JResultSetUtils.getString(rs, QTDCAMAADICIONAL);
				String reservationNumber = JResultSetUtils.getString(rs, NUMRESERVA);
				String gender = JResultSetUtils.getString(rs, SEXO);
				list.add(new JRoom(status, detail, statuvGov, guest, numero, 
						checkinDate, checkoutDate, checkinHour, note, floor, 
						operation, lastChange, doubleBed, singleBed, additionalBed,
						reservationNumber, gender));
			}

			rs.close();
			statement.close();
			return list;
		} catch (Exception ex) {
			log.error("JROOMDAO_ORACLE", ex);
			Logger log = LoggerFactory.getLogger(JRoomDAO.class);
			log.error(ex.getMessage(), ex.getCause());
			throw ex;
		}
	}
	
	/**
	 * Builds the same JRoom list from the internet table of the non-Oracle schema. Columns this
	 * table does not hold become empty strings, and the governance status is always empty.
	 */
	public List<JRoom> readPsql(Connection conn) throws Exception {
		try {
			java.sql.Statement statement = conn.createStatement();
			ResultSet rs = statement.executeQuery("SELECT * FROM internet");

			List<JRoom> list = new ArrayList<>();
			while (rs.next()) {
				String numero = String.valueOf(JResultSetUtils.getInteger(rs,"nroapto"));
				EUHStatus status = EUHStatus.valueOfStr(JResultSetUtils.getString(rs, "situacao"));
				String statuvGov = "";
				JGuest guest = null;
				if (status == EUHStatus.OCUPADO) {
					guest = new JGuest(JResultSetUtils.getString(rs, "hospede"), "");
				}
				// Unlike the Oracle path, which can return null, the counts here are always
				// present and zero.
				JGuestDetail detail = new JGuestDetail(0, 0);
				Date checkinDate = JResultSetUtils.getDate(rs, "dataentrada");
				Date checkoutDate = JResultSetUtils.getDate(rs, "datasaida");
				// The check-in hour is derived from the time-of-day part of the check-in Date, so
				// a value holding only a date formats as 00:00:00.
				String checkinHour = checkinDate != null ? new SimpleDateFormat("HH:mm:ss").format(checkinDate) : "";
				String note = "";
				String floor = "";
				String operation = "";
				// No change time exists in this table, so the read time stands in as the last
				// change.
				Date lastChange = new Date();
				String doubleBed = "";
				String singleBed = "";
				String additionalBed = "";
				// The reservation number comes from the chave column.
				String reservationNumber = String.valueOf(JResultSetUtils.getInteger(rs, "chave"));
				String gender = "";
				list.add(new JRoom(status, detail, statuvGov, guest, numero, 
						checkinDate, checkoutDate, checkinHour, note, floor, 
						operation, lastChange, doubleBed, singleBed, additionalBed,
						reservationNumber, gender));
			}

			rs.close();
			statement.close();
			return list;
		} catch (Exception ex) {
			log.error("JROOMDAO_PSQL", ex);
			Logger log = LoggerFactory.getLogger(JRoomDAO.class);
			log.error(ex.getMessage(), ex.getCause());
			throw ex;
		}
	}
	
	/**
	 * Prints every governance status row to standard output and returns nothing. The query has no
	 * hotel filter.
	 */
	public void readStatusGov(Connection conn) throws Exception {
		java.sql.Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery("SELECT idstatusgov,codreduzido,descstatusgov,ordem "
											+ "FROM statusgovfull");

		while (rs.next()) {
			String idstatusgov = JResultSetUtils.getString(rs, "idstatusgov");
			String codreduzido = JResultSetUtils.getString(rs, "codreduzido");
			String descstatusgov = JResultSetUtils.getString(rs, "descstatusgov");
			String ordem = JResultSetUtils.getString(rs, "ordem");
			System.out.println("readStatusGov:  idstatusgov = " + idstatusgov 
					+ " - codreduzido = " + codreduzido 
					+ " - descstatusgov = " + descstatusgov 
					+ " - ordem = " + ordem);
		}

		rs.close();
		statement.close();
	}
	
	/**
	 * Prints the staff members of the configured hotel who have a housekeeper code. The DECODE
	 * turns BLOQUEADO = 'S' into 'BLOQUEADO' and every other value, null included, into 'ATIVO'.
	 */
	public void readUsers(Connection conn) throws Exception {
		java.sql.Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery("SELECT f.idpessoa,f.codarrumadeira,f.idhotel,u.nomeusuario,u.descricao,p.nome,"
				+ " DECODE(U.BLOQUEADO, 'S','BLOQUEADO','ATIVO')" 
				+ " AS STATUS "
				+ " FROM funcionario f" 
				+ " LEFT OUTER JOIN usuariosistema u ON (u.idusuario = f.idpessoa)" 
				+ " LEFT OUTER JOIN pessoa p ON (p.idpessoa = f.idpessoa)"
				+ " WHERE f.codarrumadeira IS NOT NULL AND F.IDHOTEL = " + settingsService.getCMNetHotelID());

		while (rs.next()) {
			String idpessoa = JResultSetUtils.getString(rs, "idpessoa");
			String codarrumadeira = JResultSetUtils.getString(rs, "codarrumadeira");
			String idhotel = JResultSetUtils.getString(rs, "idhotel");
			String nomeusuario = JResultSetUtils.getString(rs, "nomeusuario");
			String descricao = JResultSetUtils.getString(rs, "descricao");
			String nome = JResultSetUtils.getString(rs, "nome");
			String STATUS = JResultSetUtils.getString(rs, "STATUS");
			System.out.println("readUsers: idpessoa = " + idpessoa
					+ " - codarrumadeira = " + codarrumadeira
					+ " - idhotel = " + idhotel
					+ " - nomeusuario = " + nomeusuario
					+ " - descricao = " + descricao
					+ " - nome = " + nome
					+ " - STATUS = " + STATUS
					);
		}

		rs.close();
		statement.close();
	}
	
	/**
	 * Sets the maintenance reason of one room of the configured hotel. The room code and the note
	 * are bound as parameters, and only the hotel ID is spliced into the SQL text.
	 */
	public void updateNote(Connection conn, String number, String note) throws Exception {
		String sql = "UPDATE UH SET MOTIVOMANUTENCAO=?"
				+ " WHERE IDHOTEL="+settingsService.getCMNetHotelID()+" AND CODUH=?"; 		
		PreparedStatement statement = conn.prepareStatement(sql);
		// Single quotes are removed from the note before binding, so "it's" is stored as "its"; a
		// null note throws NullPointerException here.
		statement.setString(1, note.replace("'", ""));
		statement.setString(2, number);
		statement.execute();
		statement.close();
	}

	/**
	 * Parses the "adults / children1 / children2" text built by getQueryOracle. For example, "2 /
	 * 1 / 0" gives 2 adults and 1 + 0 = 1 child. Null, or text holding only slashes and blanks,
	 * returns null. A single empty part, such as " / 1 / 0", makes parseInt throw.
	 */
	private JGuestDetail extractDetail(ResultSet rs) throws Exception {
		String guestsAsString = JResultSetUtils.getString(rs, QTDE_HOSP);
		if (guestsAsString != null && !guestsAsString.replaceAll("/", "").trim().isEmpty()) {
			String guests[] = guestsAsString.split("/");
			Integer adults = Integer.parseInt(guests[0].trim());
			Integer children = Integer.parseInt(guests[1].trim()) + Integer.parseInt(guests[2].trim());
			return new JGuestDetail(adults, children);
		}
		return null;
	}

	/**
	 * Builds the Oracle room query. Every active room of the hotel is outer-joined to its in-house
	 * reservation (statusreserva = 2, main guest only) and to any block record, so rooms with
	 * neither still appear.
	 */
	private String getQueryOracle() {
		StringBuilder sql = new StringBuilder();
		// lpad to 8 characters followed by TRIM leaves the room code with its surrounding blanks
		// removed.
		sql.append("select TRIM( lpad(ltrim(rtrim(u.coduh)),8,' ')) as ").append(NUMERO);
		sql.append(", U.ANDAR ");
		// UHPOOL 'S' becomes POOL; any other value becomes COND.
		sql.append(", DECODE(U.UHPOOL,'S','POOL','COND') AS " + OPERACAO + " ");
		sql.append(", U.DATAULTALTSG AS "+ULTIMAALTERACAO+" ");
		sql.append(", U.QTDCAMACASAL ");
		sql.append(", U.QTDCAMASOLTEIRO ");
		sql.append(", U.QTDCAMAADICIONAL ");
		sql.append(", r.numreserva ");
		sql.append(", su.descstatusuh ").append(STATUS_UH);
		sql.append(", sg.descstatusgov ").append(STATUS_GOV);
		sql.append(", r.sexo ");
		sql.append(", r.nome ").append(NOME);
		sql.append(", r.sobrenome ").append(SOBRENOME);
		// Oracle treats a null in || as empty text, so a room without a reservation yields " /  /
		// ", which extractDetail turns into null.
		sql.append(", to_char(r.adultos) ||' / '||to_char(r.criancas1) ||' / '||to_char(r.criancas2)  as ").append(QTDE_HOSP);
		// The NVL calls prefer the actual arrival and departure over the planned ones.
		sql.append(", nvl(r.datachegreal,r.datachegprevista) as  ").append(DATA_CHECKIN);
		sql.append(", to_char(   nvl(r.horachegreal,r.horachegprevista),'hh24:mi:ss') as  ").append(HORA_CHECKIN);
		sql.append(", nvl(r.datapartreal,r.datapartprevista) as  ").append(DATA_CHECKOUT_PREV);
		// A block description, when present, takes precedence over the room's maintenance reason.
		sql.append(",         NVL(B.Descricao, U.MotivoManutencao) as ").append(OBSERVACAO);
		sql.append("            from ");
		sql.append("            tipouh t, statusgovfull  sg, statusuhfull su, uh  u,paramhotel p,bloqueiouh b, ");
		sql.append("            ( select movhosp.datapartprevista,movhosp.datapartreal,movhosp.horachegreal,movhosp.horachegprevista, ");
		sql.append("                     movhosp.datachegreal, h.nome,h.sobrenome,  pfis.sexo,");
		sql.append("                     movhosp.datachegprevista, ");
		sql.append("                     reserva.idreservasfront, reserva.numreserva, reserva.idhotel, ");
		sql.append("                     reserva.coduh, reserva.statusreserva, reserva.adultos, reserva.criancas1, reserva.criancas2 ");
		sql.append("              from pessoafisica pfis, tipohospede tipoh ,  hospede h, movimentohospedes movhosp ,reservasfront reserva ");
		sql.append("                where  reserva.idhotel =  ").append(settingsService.getCMNetHotelID());
		sql.append("                and (reserva.statusreserva = 2) ");
		sql.append("                and (movhosp.principal = 'S') ");
		sql.append("                and (tipoh.idtipohospede = movhosp.idtipohospede) ");
		sql.append("                and (tipoh.idhotel = movhosp.idhotel ) ");
		sql.append("                and (reserva.idreservasfront = movhosp.idreservasfront) ");
		sql.append("                and (movhosp.idhospede = h.idhospede ) ");
		// The (+) keeps a guest who has no pessoafisica record, and that guest's sexo comes back
		// null.
		sql.append("                and (h.idhospede = pfis.idpessoa (+) ) ) r              ");
		sql.append("      where (u.idhotel= ").append(settingsService.getCMNetHotelID()).append(") ");
		sql.append("      and (u.flgativa = 'S' )  ");
		sql.append("      and (u.idhotel = p.idhotel) ");
		sql.append("      and (u.idhotel = t.idhotel) ");
		sql.append("      and (u.idtipouh = t.idtipouh) ");
		sql.append("      and (u.idstatusgov = sg.idstatusgov) ");
		sql.append("      and (u.idstatusuh  = su.idstatusuh) ");
		sql.append("      and (u.idstatusuh = su.idstatusuh) ");
		// The outer joins on reservation and block keep rooms that have neither a matching
		// reservation nor a block.
		sql.append("      and (r.coduh (+) = u.coduh ) ");
		sql.append("      and (r.idhotel (+) =  u.idhotel) ");
		sql.append("      and (b.coduh(+)=u.coduh) ");
		sql.append("      and (b.idhotel(+)=u.idhotel) ");
		return sql.toString();
	}

}
