/*
 * Carries what NotificationHelper needs to post one notification: the id, which serves as both the
 * notification id and the tap-intent request code, the sound, vibrate, light and clear switches,
 * the texts, the target activity and an optional large-icon bitmap. Setting image moves the helper
 * to its builder path; leaving aimActivity null posts with no tap intent.
 */
package com.obvotix.utils.notification;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * 消息通知参数
 */
public class NotificationParams {
    /**
     * Reusing an id replaces the earlier notification and its tap intent.
     */
    private int id;
    private int logo;
    private boolean isVibrate;
    private boolean isLight;
    private boolean isSound;
    private boolean isClear;
    private String title;
    private String message;
    private String headUrl;

    private Class<?> aimActivity;
    private Bundle args;
    private Bitmap image;

    /**
     * All four alert switches start true; title, message, image and target activity start null.
     */
    public NotificationParams(int id, int logo) {
        this.id = id;
        this.logo = logo;
        this.isVibrate = true;
        this.isLight = true;
        this.isSound = true;
        this.isClear = true;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public boolean isVibrate() {
        return isVibrate;
    }

    public void setVibrate(boolean isVibrate) {
        this.isVibrate = isVibrate;
    }

    public boolean isLight() {
        return isLight;
    }

    public void setLight(boolean isLight) {
        this.isLight = isLight;
    }

    public boolean isSound() {
        return isSound;
    }

    public void setSound(boolean isSound) {
        this.isSound = isSound;
    }

    public boolean isClear() {
        return isClear;
    }

    /**
     * Only read on the no-bitmap path; with an image set, the notification auto-cancels
     * regardless.
     */
    public void setClear(boolean isClear) {
        this.isClear = isClear;
    }

    public Class<?> getAimActivity() {
        return aimActivity;
    }

    public void setAimActivity(Class<?> aimActivity) {
        this.aimActivity = aimActivity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * A non-null bitmap selects the NotificationCompat path and becomes its large icon.
     */
    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bundle getArgs() {
        return args;
    }

    public void setArgs(Bundle args) {
        this.args = args;
    }
}
