/*
 * Maps the route_group table to a JPA entity whose routes are loaded with it, so the list can be
 * read after the persistence session has closed. The routes point at their group through their own
 * group field, which owns the link, so the list here is the read side of that relation. Identity
 * rests on the id alone, and toString leaves the route list out, so logging a group never touches
 * its routes.
 */
package com.obroro.apphost.record.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * Group of routes. The list holds the routes whose group is this one (the chipways of a CHIPWAY
 * group), read with the group, since the AGI scripts use it outside any session.
 */
@Entity
@Table(name = "route_group")
public class JGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns the id on insert (identity column), so a group is null-id until it is
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    private Integer id;

    @Size(max = 50)
    private String name;

    @Size(max = 20)
    private String type;

    /**
     * Each route is written to JSON without its properties that lead back to groups or other
     * routes, so serializing a group cannot recurse into itself. EAGER with FetchMode.SELECT loads
     * the list by a second select as soon as the group is loaded, instead of a join.
     */
    @JsonIgnoreProperties({"group", "groupParent", "asteriskRouteParent", "jasteriskRouteList"})
    @OneToMany(mappedBy = "group", fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    private List<JAsteriskRoute> jAsteriskRouteList;

    public JGroup() {
    }

    public JGroup(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<JAsteriskRoute> getJAsteriskRouteList() {
        return jAsteriskRouteList;
    }

    public void setJAsteriskRouteList(List<JAsteriskRoute> jAsteriskRouteList) {
        this.jAsteriskRouteList = jAsteriskRouteList;
    }

    /**
     * Groups not yet saved all hash to 0, and the equals below treats two null ids as equal, so
     * unsaved groups match each other.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof JGroup)) {
            return false;
        }
        JGroup other = (JGroup) object;
        // A subclass instance passes the instanceof test, so it compares by id like any other
        // group.
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public String toString() {
        return "JGroup{" + "id=" + id + ", name=" + name + ", type=" + type + '}';
    }

}
