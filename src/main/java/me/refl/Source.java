/*
 * Holds one source record as plain fields, which the constructor fills in one step and getter and
 * setter pairs then read or change. No setter validates or converts, so whatever is passed is
 * stored unchanged, including null strings or negative numbers. The fields are package-private, so
 * any code in me.refl can also read or write them directly and bypass the accessors.
 */
package me.refl;

public class Source {
    /**
     * setId overwrites this with no uniqueness or range check.
     */
    int id;
    String url;
    String alias;
    String title;
    String message;
    String image;
    String go_link;
    String geo;
    String secret;
    /**
     * From here on, the settings are ints, and nothing in this class limits them to any range or
     * set of values.
     */
    int refresh;
    int custom_refresh;
    int manual;
    int sound;
    int vibration;
    int notification;
    int time_check;
    int time_view;
    int highlight;
    int use_secret;
    int secret_ok;
    int close;
    /**
     * Unlike the numeric status fields, this is a String, so it can be null as well as text.
     */
    String error_code;

    /**
     * Takes all 22 values positionally, in the same order as the field declarations. The eight
     * Strings and then the twelve ints in a row share types, so swapping two neighbours at a call
     * site still compiles and silently stores values in the wrong fields.
     */
    Source(int id,      String url,      String alias,
           String title, String message,  String image,
           String go_link,  String geo,     String secret,
           int refresh,     int custom_refresh, int manual,   int sound,  int vibration,
           int notification, int time_check,  int time_view, int highlight,
           int use_secret,   int secret_ok,   int close,
           String error_code)
    {
        this.id = id;
        this.url = url;
        this.alias = alias;
        this.title = title;
        this.message = message;
        this.image = image;
        this.go_link = go_link;
        this.geo = geo;
        this.secret = secret;
        this.refresh = refresh;
        this.custom_refresh = custom_refresh;
        this.manual = manual;
        this.sound = sound;
        this.vibration = vibration;
        this.notification = notification;
        this.time_check = time_check;
        this.time_view = time_view;
        this.highlight = highlight;
        this.use_secret = use_secret;
        this.secret_ok =  secret_ok;
        this.close = close;
        this.error_code = error_code;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public String getAlias() {
        return alias;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title){
        this.title = title;
    }

    public String getMessage() {
        return message;
    }
    public void setMessage(String message){
        this.message = message;
    }

    public String getImage() {
        return image;
    }
    public void setImage(String image){
        this.image = image;
    }

    /**
     * Accessor names are camelCase forms of the snake_case fields: getGoLink reads go_link and
     * setCustomRefresh writes custom_refresh.
     */
    public String getGoLink() {
        return go_link;
    }
    public void setGoLink(String go_link){
        this.go_link = go_link;
    }

    public String getGeo() {
        return geo;
    }
    public void setGeo(String geo){
        this.geo = geo;
    }

    public String getSecret() {
        return secret;
    }
    public void setSecret(String secret){
        this.secret = secret;
    }

    public int getRefresh() {
        return refresh;
    }
    public void setRefresh(int refresh){
        this.refresh = refresh;
    }

    public int getCustomRefresh() {
        return custom_refresh;
    }
    public void setCustomRefresh(int custom_refresh){
        this.custom_refresh = custom_refresh;
    }

    public int getSound() {
        return sound;
    }
    public void setSound(int sound){
        this.sound = sound;
    }

    public int getVibration() {
        return vibration;
    }
    public void setVibration(int vibration){
        this.vibration = vibration;
    }

    public int getNotification() {
        return notification;
    }
    public void setNotification(int notification){
        this.notification = notification;
    }

    /**
     * manual is declared before sound, but its accessors come after getNotification. Order does
     * not matter because each pair touches only its own field.
     */
    public int getManual() {
        return manual;
    }
    public void setManual(int manual){
        this.manual = manual;
    }

    public int getTimeCheck() {
        return time_check;
    }
    public void setTimeCheck(int time_check){
        this.time_check = time_check;
    }

    public int getTimeView() {
        return time_view;
    }
    public void setTimeView(int time_view){
        this.time_view = time_view;
    }

    public int getHighlight() {
        return highlight;
    }
    public void setHighlight(int highlight){
        this.highlight = highlight;
    }

    /**
     * use_secret and secret_ok are independent fields, and setting one leaves the other as it was.
     */
    public int getUseSecret() {
        return use_secret;
    }
    public void setUseSecret(int use_secret){
        this.use_secret = use_secret;
    }

    public int getSecretOk() {
        return secret_ok;
    }
    public void setSecretOk(int secret_ok){
        this.secret_ok = secret_ok;
    }

    public int getClose() {
        return close;
    }
    public void setClose(int close){
        this.close = close;
    }

    /**
     * Returns whatever was last stored, which is null if the constructor or setter received null.
     */
    public String getErrorCode() {
        return error_code;
    }
    public void setErrorCode(String error_code){
        this.error_code = error_code;
    }

}
