/*
 * Plain mutable holder for one user's profile: email, status, avatar URL, phone, nickname and a
 * token, each a String read and written through its own getter and setter.
 */
package app.model;

public class UserInfo2 {
    private String email;
    private String status;
    private String avatarUrl;
    private String phone;
    private String nickname;
    private String token;

    /**
     * The no-argument constructor leaves every field null until a setter runs, so any getter may
     * return null.
     */
    public UserInfo2() {
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public String getToken() {
        return token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
