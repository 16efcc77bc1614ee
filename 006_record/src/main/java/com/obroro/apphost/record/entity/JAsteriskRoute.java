/*
 * A JPA entity for the asterisk_route table, where each row describes one route: its credentials,
 * addresses, port, timers and caller-ID flags. Routes form a tree, because asteriskRouteParent
 * points at another row and jAsteriskRouteList is the inverse collection of its children. Two
 * further many-to-one links reach JGroup rows through separate columns. Named queries look rows up
 * by a single column, and identity for equals and hashCode rests on the generated id alone.
 */
package com.obroro.apphost.record.entity;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Besides the JPA table mapping, XmlRootElement lets JAXB marshal a route as a top-level XML
 * element.
 */
@Entity
@Table(name = "asterisk_route")
@XmlRootElement
@NamedQueries({
    // Each query binds one named parameter and matches the column value exactly, so findByUser
    // with :user set to a given name returns every route with that user.
    @NamedQuery(name = "JAsteriskRoute.findAll", query = "SELECT j FROM JAsteriskRoute j")
    , @NamedQuery(name = "JAsteriskRoute.findById", query = "SELECT j FROM JAsteriskRoute j WHERE j.id = :id")
    , @NamedQuery(name = "JAsteriskRoute.findByUser", query = "SELECT j FROM JAsteriskRoute j WHERE j.user = :user")
    , @NamedQuery(name = "JAsteriskRoute.findByPassword", query = "SELECT j FROM JAsteriskRoute j WHERE j.password = :password")
    , @NamedQuery(name = "JAsteriskRoute.findByIp", query = "SELECT j FROM JAsteriskRoute j WHERE j.ip = :ip")
    , @NamedQuery(name = "JAsteriskRoute.findByLocalIp", query = "SELECT j FROM JAsteriskRoute j WHERE j.localIp = :localIp")
    , @NamedQuery(name = "JAsteriskRoute.findByPort", query = "SELECT j FROM JAsteriskRoute j WHERE j.port = :port")
    , @NamedQuery(name = "JAsteriskRoute.findByExpirationTime", query = "SELECT j FROM JAsteriskRoute j WHERE j.expirationTime = :expirationTime")
    , @NamedQuery(name = "JAsteriskRoute.findByType", query = "SELECT j FROM JAsteriskRoute j WHERE j.type = :type")})
public class JAsteriskRoute implements Serializable {

    private static final long serialVersionUID = 1L;

    // The database identity column assigns the id, so a new instance carries a null id until it is
    // persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    private Integer id;

    // These limits are checked by Bean Validation; with no Column annotation, the column names
    // follow the field names.
    @Size(max = 50)
    private String user;
    @Size(max = 50)
    private String password;
    @Size(max = 100)
    private String ip;

    @Size(max = 100)
    @Column(name = "local_ip")
    private String localIp;
    // port and expirationTime are Integer, so they may be null, and no range is checked here.
    private Integer port;

    @Column(name = "expiration_time")
    private Integer expirationTime;

    // type is the only required text, with 1 to 20 characters; only the two-argument constructor
    // sets it.
    @Basic(optional = false)
    @NotNull
    @Size(min = 1, max = 20)
    private String type;

    // status is never stored; it lives only on the loaded object, set through setStatus, and
    // toString prints it.
    @Transient
    private String status;

    // The children's asteriskRouteParent owns this link, so adding to this list alone writes no
    // foreign key. The eager fetch loads children with every route, and each child loads its own
    // children the same way. The identity info makes Jackson write a route in full once and then
    // refer to it by id, so the parent-child cycle does not loop.
    @JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "id")
    @OneToMany(mappedBy = "asteriskRouteParent", fetch = FetchType.EAGER)
    private List<JAsteriskRoute> jAsteriskRouteList;

    // The asterisk_route_parent column holds the parent's id; null leaves the route at the top of
    // the tree.
    @JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "id")
    @JoinColumn(name = "asterisk_route_parent", referencedColumnName = "id")
    @ManyToOne
    private JAsteriskRoute asteriskRouteParent;
    // groupParent and group both refer to JGroup rows, each through its own column.
    @JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "id")
    @JoinColumn(name = "group_parent", referencedColumnName = "id")
    @ManyToOne
    private JGroup groupParent;
    // The column is named _group rather than after the field.
    @JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "id")
    @JoinColumn(name = "_group", referencedColumnName = "id")
    @ManyToOne
    private JGroup group;

    @Size(max = 10)
    private String sessionTimer;

    // Primitive booleans start as false on a new instance; sendCidNumInbound below behaves the
    // same.
    @Column(name = "send_cid_num")
    private boolean sendCidNum;
    
    @Column(name = "send_cid_num_inbound")
    private boolean sendCidNumInbound;
    
    @Size(max = 10)
    @Column(name = "connection_type")
    private String connectionType;
    
    // qualifyFrequency is nullable, and nothing here bounds its value.
    @Column(name = "qualify_frequency")
    private Integer qualifyFrequency;

    // Digit the PBX dials before the number to take this line; JEndCall strips it again.
    @Size(max = 10)
    @Column(name = "digit_take_line")
    private String digitTakeLine;

    // Comma list of addresses a SIP trunk is matched by; empty means its local IP.
    @Column(name = "`match`")
    private String match;

    // JPA needs this no-argument constructor to build instances when it loads rows.
    public JAsteriskRoute() {
    }

    // Only the id is set, so type stays null and would fail the NotNull check if the object were
    // persisted as it is.
    public JAsteriskRoute(Integer id) {
        this.id = id;
    }

    public JAsteriskRoute(Integer id, String type) {
        this.id = id;
        this.type = type;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Integer getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(Integer expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    // XmlTransient keeps the children out of JAXB XML; they are still reachable through this
    // getter.
    @XmlTransient
    public List<JAsteriskRoute> getJAsteriskRouteList() {
        return jAsteriskRouteList;
    }

    public void setJAsteriskRouteList(List<JAsteriskRoute> jAsteriskRouteList) {
        this.jAsteriskRouteList = jAsteriskRouteList;
    }

    public JAsteriskRoute getAsteriskRouteParent() {
        return asteriskRouteParent;
    }

    public void setAsteriskRouteParent(JAsteriskRoute asteriskRouteParent) {
        this.asteriskRouteParent = asteriskRouteParent;
    }

    public JGroup getGroupParent() {
        return groupParent;
    }

    public void setGroupParent(JGroup groupParent) {
        this.groupParent = groupParent;
    }

    public JGroup getGroup() {
        return group;
    }

    public void setGroup(JGroup group) {
        this.group = group;
    }

    public String getSessionTimer() {
        return sessionTimer;
    }

    public void setSessionTimer(String sessionTimer) {
        this.sessionTimer = sessionTimer;
    }

    public boolean isSendCidNum() {
        return sendCidNum;
    }

    public void setSendCidNum(boolean sendCidNum) {
        this.sendCidNum = sendCidNum;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public Integer getQualifyFrequency() {
        return qualifyFrequency;
    }

    public void setQualifyFrequency(Integer qualifyFrequency) {
        this.qualifyFrequency = qualifyFrequency;
    }

    public String getDigitTakeLine() {
        return digitTakeLine;
    }

    public void setDigitTakeLine(String digitTakeLine) {
        this.digitTakeLine = digitTakeLine;
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public boolean isSendCidNumInbound() {
        return sendCidNumInbound;
    }

    public void setSendCidNumInbound(boolean sendCidNumInbound) {
        this.sendCidNumInbound = sendCidNumInbound;
    }

    // The hash uses the id alone, matching equals: a null id gives 0, and a saved route hashes to
    // its id's hash.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // instanceof also turns away null, which makes equals(null) false.
        if (!(object instanceof JAsteriskRoute)) {
            return false;
        }
        JAsteriskRoute other = (JAsteriskRoute) object;
        // Routes are equal when both ids are null or both are equal; for example, new
        // JAsteriskRoute() equals another new JAsteriskRoute(), so a HashSet keeps only one of
        // several unsaved routes.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    // Each child in jAsteriskRouteList prints its parent as an id only, so printing a route with
    // children does not recurse back into the route itself.
    @Override
    public String toString() {
        // The password is left out of this text. Groups and children are printed through their own
        // toString; the parent is printed as its id only.
        return "JAsteriskRoute{" + "id=" + id + ", user=" + user + ", ip=" + ip + ", localIp=" + localIp + ", port=" + port + ", expirationTime=" + expirationTime + ", type=" + type + ", status=" + status + ", jAsteriskRouteList=" + jAsteriskRouteList + ", asteriskRouteParent=" + (asteriskRouteParent == null ? null : asteriskRouteParent.getId()) + ", groupParent=" + groupParent + ", group=" + group + ", sessionTimer=" + sessionTimer + ", sendCidNum=" + sendCidNum + ", sendCidNumInbound=" + sendCidNumInbound + ", connectionType=" + connectionType + ", qualifyFrequency=" + qualifyFrequency + '}';
    }

}
