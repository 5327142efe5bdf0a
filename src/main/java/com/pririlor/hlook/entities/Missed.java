/*
 * A Missed acts as a holder whose persons list keeps child Missed entries, or as an entry with a
 * photo, user name, integer type and optional distance. initializeData must run before addPerson
 * or clearAllPersons, since persons starts null.
 */
package com.pririlor.hlook.entities;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Missed {

    public String userName;
    public Bitmap photo;
    public int type;
    public double distance;

    public List<Missed> persons;

    public Missed(){

    }

    /**
     * Distance is left at 0.0 for entries made without one.
     */
    Missed(Bitmap photo, String userName, int type){
        this.photo = photo;
        this.userName = userName;
        this.type = type;
    }

    Missed(Bitmap photo, String userName, int type, double distance){
        this.photo = photo;
        this.userName = userName;
        this.type = type;
        this.distance = distance;
    }

    public void initializeData(){
        this.persons = new ArrayList<>();
    }

    public void addPerson(Bitmap bp, String userName, int type){
        persons.add(new Missed(bp,userName, type));
    }

    /**
     * Keeps the given distance, unlike the three-argument overload.
     */
    public void addPerson(Bitmap photo, String userName, int type, double distance){
        persons.add(new Missed(photo,userName, type, distance));
    }

    /**
     * The list is cleared in place rather than replaced.
     */
    public void clearAllPersons(){
        persons.clear();
    }
}
