/*
 * Carries one call record. Besides fields that every constructor sets, such as id, source and
 * destination, it holds three groups: an epoch-style group filled by the 18- and 20-argument
 * constructors, a string-timestamp group filled by the 17-argument one, and a raw text group at
 * the end that only setters fill. No method converts or copies values between the groups, so a
 * reader must use the getters that match how the object was filled. The setters do no checking.
 */
package com.obroro.apphost.commons.entity.dto;

import com.obroro.apphost.commons.entity.enums.ECallType;
import com.obroro.apphost.commons.entity.enums.ETicketType;

/**
 * Call detail record carrier. Each constructor fills only its own subset of fields, so the rest
 * stay null, zero or false.
 */
public class JCDRDto {
    
    /**
     * Protected so subclasses can assign it directly.
     */
    protected Long                   id;                // Identificador
    private String                   linkedId;          // Identificador da ligação original lida no CDR
    /**
     * Stays null when the object is built with the string-date constructor.
     */
    private Long                     dateTime;         // Momento inicial da chamada
    /**
     * Text form of the call start, set together with dateTime by the epoch-style constructors. The
     * two have separate setters, so nothing keeps them in agreement after construction.
     */
    private String				     dateTimeStr;
    private String                   dateStart;        // String com o momento inicial da chamada
    private String				     dateAnswer;       // String com o momento que a chamada foi atendida
    private String				     dateEnd;          // String com o momento final da chamada    
    private String                   source;            // Origem da chamada
    private String                   destination;        // Destino da chamada
    private ETicketType              ticketType;        // Tipo do ticket
    /**
     * Free text like disposition, but status is set only by the epoch-style constructors and
     * disposition only by the string-date one.
     */
    private String                   status;            // Status da chamada
    /**
     * Primitive, so it reads 0 when never set, unlike cdr_duration, which can be null.
     */
    private long                     duration;          // Duração
    /**
     * Kept as text, so no rounding or number parsing happens here, and an unset cost is null
     * rather than zero.
     */
    private String                   cost;              // Custo da ligação
    private ECallType                callType;          // Tipo da chamada
    private String                   trunk;             // Nome do Tronco
    private String                   account_code;
    private String                   info;              // ID externo
    private String                   recording_file;    // Caminho da gravação
    /**
     * Primitive like duration_ticket, so 0 stands both for a real value of 0 and for never set.
     */
    private int                      routePbx;          // Rota do PBX
    private int                      duration_ticket;   // Duração da ligação conciliada
    private String                   transfer_extension;// Ramal destino da transferência de chamada
    private String 					 clid;
	private String 					 context;
	private String 					 peerSrc;
	private String 					 peerDst;
	private String 					 disposition;
	/**
	 * Primitive, so it can never be null, and toString always prints it.
	 */
	private boolean				     sync;
	private String                   attributes;
	private String					 passwordCall;
    
    /**
     * Leaves reference fields null, numeric fields 0 and sync false, for use when every value
     * comes from setters.
     */
    public JCDRDto(){    
    	
    }
    
	/**
	 * Sets the epoch-style dateTime and its string, plus status, cost, callType, trunk, account
	 * code, info, route and transfer extension. dateStart, dateAnswer, dateEnd, clid, context,
	 * peers and disposition stay null, and sync stays false.
	 */
	public JCDRDto(Long id, String linkedId, Long dateTime, String dateTimeStr, String source, String destination, ETicketType ticketType, String status, long duration, String cost, ECallType callType, String trunk, String account_code, String info, String recording_file, int routePbx, int duration_ticket, String transfer_extension) {
		// Plain assignments with no null or range checks, so a null id or a negative duration is
		// stored as given.
		this.id = id;
		this.linkedId = linkedId;
		this.dateTime = dateTime;
		this.dateTimeStr = dateTimeStr;
		this.source = source;
		this.destination = destination;
		this.ticketType = ticketType;
		this.status = status;
		// duration is a primitive, so this constructor cannot record an unknown duration, and a
		// caller must pass some number such as 0.
		this.duration = duration;
		this.cost = cost;
		this.callType = callType;
		this.trunk = trunk;
		this.account_code = account_code;
		this.info = info;
		this.recording_file = recording_file;
		this.routePbx = routePbx;
		this.duration_ticket = duration_ticket;
		this.transfer_extension = transfer_extension;
    }
	
	/**
	 * The 18-argument form plus attributes and passwordCall.
	 */
	public JCDRDto(Long id, String linkedId, Long dateTime, String dateTimeStr, String source, String destination, ETicketType ticketType, String status, long duration, String cost, ECallType callType, String trunk, String account_code, String info, String recording_file, int routePbx, int duration_ticket, String transfer_extension, String attributes, String passwordCall) {
		// Delegates first so the 18 shared fields are assigned exactly as in that constructor,
		// then adds the two extra ones. Any change to the shorter constructor therefore applies
		// here too.
		this(id, linkedId, dateTime, dateTimeStr, source, destination, ticketType, status, duration, cost, callType, trunk, account_code, info, recording_file, routePbx, duration_ticket, transfer_extension);
		this.attributes = attributes;
		this.passwordCall = passwordCall;
	}

	/**
	 * Sets the three string timestamps, clid, context, peers, disposition and sync. dateTime,
	 * dateTimeStr, status, cost, callType, trunk, account code, info and transfer extension stay
	 * null, and routePbx stays 0. Only the 20-argument constructor sets attributes and passwordCall.
	 */
	public JCDRDto(Long id, String linkedId,  String dateStart, String dateAnswer, String dateEnd, String source, String destination, ETicketType ticketType, long duration, String recording_file, int duration_ticket, String clid, String context, String peerSrc, String peerDst, String disposition, boolean sync) {
				// The three timestamps are stored as passed, with no parsing. Their format is
				// whatever the caller used, and a malformed one is not rejected here.
				this.id = id;
				this.linkedId = linkedId;
				this.dateStart = dateStart;
				this.dateAnswer = dateAnswer;
				this.dateEnd = dateEnd;
				this.source = source;
				this.destination = destination;
				this.ticketType = ticketType;
				this.duration = duration;
				this.recording_file = recording_file;
				// duration_ticket and duration are stored independently, and nothing checks that
				// one agrees with the other.
				this.duration_ticket = duration_ticket;
				this.clid = clid;
				this.context = context;
				this.peerSrc = peerSrc;
				this.peerDst = peerDst;
				this.disposition = disposition;
				this.sync = sync;
				
			}
	
    /**
     * id is protected, so a subclass can change it without going through setId.
     */
    public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

    /**
     * Returns linkedId, which is a different field from linkedid behind getLinkedid. Setting one
     * never changes the other.
     */
    public String getLinkedId() {
		return linkedId;
	}

	public void setLinkedId(String linkedId) {
		this.linkedId = linkedId;
	}

	/**
	 * Boxed, so it returns null for objects from the string-date or no-argument constructor.
	 * Unboxing it without a check throws NullPointerException.
	 */
	public Long getDateTime() {
		return dateTime;
	}

	public void setDateTime(Long dateTime) {
		this.dateTime = dateTime;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public ETicketType getTicketType() {
		return ticketType;
	}

	public void setTicketType(ETicketType ticketType) {
		this.ticketType = ticketType;
	}

	/**
	 * Returns 0, not null, when the duration was never set.
	 */
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public ECallType getCallType() {
		return callType;
	}

	public void setCallType(ECallType callType) {
		this.callType = callType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTrunk() {
		return trunk;
	}

	public void setTrunk(String trunk) {
		this.trunk = trunk;
	}

	/**
	 * The underscore in the accessor names follows the field name, so JavaBeans introspection
	 * reports the property as account_code. The same holds for recording_file, duration_ticket,
	 * transfer_extension and the cdr_ accessors.
	 */
	public String getAccount_code() {
		return account_code;
	}

	public void setAccount_code(String account_code) {
		this.account_code = account_code;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getRecording_file() {
		return recording_file;
	}

	public void setRecording_file(String recording_file) {
		this.recording_file = recording_file;
	}

	/**
	 * For objects from the string-date constructor, dateStart holds the start time as text instead
	 * of this field.
	 */
	public String getDateTimeStr() {
		return dateTimeStr;
	}

	public void setDateTimeStr(String dateTimeStr) {
		this.dateTimeStr = dateTimeStr;
	}

	public int getRoutePbx() {
		return routePbx;
	}

	public void setRoutePbx(int routePbx) {
		this.routePbx = routePbx;
	}

	/**
	 * Returns int while getDuration returns long, so copying a duration in needs a narrowing cast,
	 * which wraps values above 2147483647.
	 */
	public int getDuration_ticket() {
		return duration_ticket;
	}

	public void setDuration_ticket(int duration_ticket) {
		this.duration_ticket = duration_ticket;
	}

	public String getTransfer_extension() {
		return transfer_extension;
	}

	public void setTransfer_extension(String transfer_extension) {
		this.transfer_extension = transfer_extension;
	}

	public String getDateStart() {
		return dateStart;
	}

	public void setDateStart(String dateStart) {
		this.dateStart = dateStart;
	}

	/**
	 * toString prints this field under the label answerDate. It is the only one of the three
	 * string timestamps that toString shows.
	 */
	public String getDateAnswer() {
		return dateAnswer;
	}

	public void setDateAnswer(String dateAnswer) {
		this.dateAnswer = dateAnswer;
	}

	public String getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(String dateEnd) {
		this.dateEnd = dateEnd;
	}

	public String getClid() {
		return clid;
	}

	public void setClid(String clid) {
		this.clid = clid;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getPeerSrc() {
		return peerSrc;
	}

	public void setPeerSrc(String peerSrc) {
		this.peerSrc = peerSrc;
	}

	public String getPeerDst() {
		return peerDst;
	}

	public void setPeerDst(String peerDst) {
		this.peerDst = peerDst;
	}

	public String getDisposition() {
		return disposition;
	}

	public void setDisposition(String disposition) {
		this.disposition = disposition;
	}

	/**
	 * Uses the get prefix rather than is, so callers and reflection must look for getSync.
	 */
	public boolean getSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}
	
	public String getAttributes() {
		return attributes;
	}

	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}

	public String getPasswordCall() {
		return passwordCall;
	}

	public void setPasswordCall(String passwordCall) {
		this.passwordCall = passwordCall;
	}

	/**
	 * Lists only some fields. dateStart, dateEnd, clid, context, peerSrc, peerDst, disposition and
	 * every field from linkedid onward never appear. attributes and passwordCall are printed as
	 * stored.
	 */
	@Override
	public String toString() {
		// Plain concatenation, so unset references print as null and unset numbers as 0. For
		// example, an object from the string-date constructor prints dateTime:null, status:null
		// and routePbx:0.
		return "{id:" + id 
			+ ", linkedId:" + linkedId 
			+ ", dateTime:" + dateTime
			+ ", dateTimeStr:" + dateTimeStr
			+ ", source:" + source 
			+ ", destination:" + destination 
			+ ", sync:" + sync 
			+ ", ticketType:" + ticketType 
			+ ", status:" + status 
			+ ", duration:" + duration 
			+ ", cost:" + cost 
			+ ", callType:" + callType 
			+ ", trunk:" + trunk 
			+ ", account_code:" + account_code 
			+ ", info:" + info 
			+ ", transfer_extension:" + transfer_extension  
			+ ", duration_ticket:" + duration_ticket
			+ ", routePbx:" + routePbx 
			+ ", recording_file:" + recording_file 
			+ ", answerDate:" + dateAnswer
			+ ", attributes=" + attributes
			+ ", passwordCall=" + passwordCall
			+ "'}'";
}

	/**
	 * Backed by linkedid, not linkedId, so values set through setLinkedId are not visible here.
	 */
	public String getLinkedid() {
		return linkedid;
	}

	public void setLinkedid(String linkedid) {
		this.linkedid = linkedid;
	}

	/**
	 * No constructor sets any field of the raw text group, so this getter and the others below
	 * return null until the matching setter is called.
	 */
	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getDst() {
		return dst;
	}

	public void setDst(String dst) {
		this.dst = dst;
	}

	/**
	 * Plain String, unrelated to ticketType and callType, and no enum lookup happens on get or
	 * set.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * bilsec and cdr_bilsec are text, so a caller that needs a number must parse them and handle
	 * null.
	 */
	public String getBilsec() {
		return bilsec;
	}

	public void setBilsec(String bilsec) {
		this.bilsec = bilsec;
	}

	public String getDcontext() {
		return dcontext;
	}

	public void setDcontext(String dcontext) {
		this.dcontext = dcontext;
	}

	/**
	 * The cdr_ fields are a further set beside start, answer, end, src, dst, type, bilsec and
	 * dcontext. For example, setCdr_start leaves getStart and getDateStart unchanged.
	 */
	public String getCdr_start() {
		return cdr_start;
	}

	public void setCdr_start(String cdr_start) {
		this.cdr_start = cdr_start;
	}

	public String getCdr_answer() {
		return cdr_answer;
	}

	public void setCdr_answer(String cdr_answer) {
		this.cdr_answer = cdr_answer;
	}

	public String getCdr_end() {
		return cdr_end;
	}

	public void setCdr_end(String cdr_end) {
		this.cdr_end = cdr_end;
	}

	public String getCdr_linkedid() {
		return cdr_linkedid;
	}

	public void setCdr_linkedid(String cdr_linkedid) {
		this.cdr_linkedid = cdr_linkedid;
	}

	public String getCdr_type() {
		return cdr_type;
	}

	public void setCdr_type(String cdr_type) {
		this.cdr_type = cdr_type;
	}

	public String getCdr_clid() {
		return cdr_clid;
	}

	public void setCdr_clid(String cdr_clid) {
		this.cdr_clid = cdr_clid;
	}

	public String getCdr_src() {
		return cdr_src;
	}

	public void setCdr_src(String cdr_src) {
		this.cdr_src = cdr_src;
	}

	public String getCdr_dst() {
		return cdr_dst;
	}

	public void setCdr_dst(String cdr_dst) {
		this.cdr_dst = cdr_dst;
	}

	public String getCdr_dcontext() {
		return cdr_dcontext;
	}

	public void setCdr_dcontext(String cdr_dcontext) {
		this.cdr_dcontext = cdr_dcontext;
	}

	public String getCdr_peer_src() {
		return cdr_peer_src;
	}

	public void setCdr_peer_src(String cdr_peer_src) {
		this.cdr_peer_src = cdr_peer_src;
	}

	public String getCdr_peer_dst() {
		return cdr_peer_dst;
	}

	public void setCdr_peer_dst(String cdr_peer_dst) {
		this.cdr_peer_dst = cdr_peer_dst;
	}

	public String getCdr_bilsec() {
		return cdr_bilsec;
	}

	public void setCdr_bilsec(String cdr_bilsec) {
		this.cdr_bilsec = cdr_bilsec;
	}

	/**
	 * Boxed Long, so it returns null when unset. Callers unboxing it must check for null first.
	 */
	public Long getCdr_duration() {
		return cdr_duration;
	}

	public void setCdr_duration(Long cdr_duration) {
		this.cdr_duration = cdr_duration;
	}

	public String getCdr_disposition() {
		return cdr_disposition;
	}

	public void setCdr_disposition(String cdr_disposition) {
		this.cdr_disposition = cdr_disposition;
	}

	/**
	 * Raw text columns, kept separate from the typed fields above. Nothing in this class copies
	 * values between the two groups, and only cdr_duration is not a String.
	 */
	private String                   linkedid;
	private String  				 start;
    private String  				 answer;
    private String   				 end;
    private String				 	 src;
    private String                   dst;
    private String                   type;
    private String 					 bilsec;
    private String                   dcontext;
    private String                   cdr_start;
    private String                   cdr_answer;
    private String                   cdr_end;
    private String				 	 cdr_clid;
    private String                   cdr_linkedid;
    private String                   cdr_type;
    private String                   cdr_src;
    private String                   cdr_dst;
    private String                   cdr_dcontext;
    private String                   cdr_peer_src;
    private String                   cdr_peer_dst;
    private String                   cdr_disposition;
    private String 					 cdr_bilsec;
    private Long                     cdr_duration;
}
