/*
 * Stand-in for the QuickBlox SDK's QBUser: a QuickBlox account (id given by the server, login,
 * password, full name, tags). Two users are equal when their ids are.
 */
package com.quickblox.users.model;

import com.quickblox.core.helper.StringifyArrayList;

import java.io.Serializable;

public class QBUser implements Serializable {

    private Integer id;
    private String login;
    private String password;
    private String fullName;
    private StringifyArrayList<String> tags;

    public QBUser() {
    }

    /** A copy of the other user, tags included, so neither side sees the other's changes. */
    public QBUser(QBUser other) {
        id = other.id;
        login = other.login;
        password = other.password;
        fullName = other.fullName;
        tags = other.tags == null ? null : new StringifyArrayList<>(other.tags);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public StringifyArrayList<String> getTags() {
        return tags;
    }

    public void setTags(StringifyArrayList<String> tags) {
        this.tags = tags;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QBUser)) {
            return false;
        }
        QBUser other = (QBUser) o;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
