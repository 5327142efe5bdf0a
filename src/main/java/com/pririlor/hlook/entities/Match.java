/*
 * A Match acts either as a holder whose matches list keeps child Match entries, or as one such
 * entry. An entry has a photo, name, registration id, device, integer flag and optional distance.
 * Its three click flags and disable start false. initializeData must be called before addPerson or
 * clearAllPersons, as matches is null until then.
 */
package com.pririlor.hlook.entities;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Match {

    public String userName;
    public Bitmap photo;
    public String registrationId;
    public String device;
    boolean b1Clicked;
    boolean b2Clicked;
    boolean b3Clicked;
    public int flag;
    public double distance;
    /**
     * A Boolean object rather than a primitive, so it is null on instances made with the no-arg
     * constructor.
     */
    Boolean disable;
    public List<Match> matches;

    public Match(){

    }

    /**
     * Without a distance argument, distance stays at its default of 0.0.
     */
    Match(Bitmap photo, String userName, int flag, String registrationId, String device){
        this.photo = photo;
        this.userName = userName;
        this.registrationId = registrationId;
        this.device = device;
        this.b1Clicked = false;
        this.b2Clicked = false;
        this.b3Clicked = false;
        this.disable = false;
        this.flag = flag;
    }

    /**
     * Same as the five-argument form, but it also records a distance.
     */
    Match(Bitmap photo, String userName, int flag, String registrationId, String device, double distance){
        this.photo = photo;
        this.userName = userName;
        this.registrationId = registrationId;
        this.device = device;
        this.b1Clicked = false;
        this.b2Clicked = false;
        this.b3Clicked = false;
        this.disable = false;
        this.flag = flag;
        this.distance = distance;
    }

    public void initializeData(){
        this.matches = new ArrayList<>();
    }

    /**
     * Adds an entry whose distance is 0.0.
     */
    public void addPerson(Bitmap bp, String userName, int flag, String registrationId, String device){
        matches.add(new Match(bp,userName, flag,registrationId,device));
    }

    /**
     * Adds an entry that carries a distance.
     */
    public void addPerson(Bitmap bp, String userName, int flag, String registrationId, String device, double distance){
        matches.add(new Match(bp,userName, flag,registrationId,device, distance));
    }

    /**
     * Empties the list but keeps the instance, so later addPerson calls need no new
     * initializeData.
     */
    public void clearAllPersons(){
        matches.clear();
    }
}
