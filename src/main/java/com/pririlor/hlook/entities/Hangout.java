/*
 * A Hangout acts either as a holder, whose persons list keeps child Hangout entries, or as one of
 * those entries. Each entry has a user name, a photo or a registration id and device, an hLook
 * label of "H!" and a disable flag set to false. initializeData must run before addPerson,
 * addImage or clearAllPersons, since persons is null until then. disableButton turns off a given
 * view and records this in disable.
 */
package com.pririlor.hlook.entities;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Hangout {

    public String userName;
    public Bitmap photo;
    public String registrationId;
    public String device;
    public String hLook;
    public List<Hangout> persons;
    public Boolean disable;

    /**
     * Leaves hLook and disable null; only the entry constructors set them.
     */
    public Hangout(){

    }

    Hangout(Bitmap bp, String userName){
        this.photo = bp;
        this.userName = userName;
        this.hLook = "H!";
        this.disable = false;
    }

    Hangout(String userName, String registrationId, String device){
        this.userName = userName;
        this.registrationId = registrationId;
        this.device = device;
        this.hLook = "H!";
        this.disable = false;
    }

    /**
     * Sets the photo on every child whose name matches, not just the first; a child with a null
     * userName would throw on equals.
     */
    public void addImage(Bitmap bp, String userName){
        for (int i = 0; i < persons.size(); i++){
            if (persons.get(i).userName.equals(userName)){
                persons.get(i).photo = bp;
            }
        }
    }

    public void initializeData(){
        this.persons = new ArrayList<>();
    }

    /**
     * Creates a photo entry with no registration id or device.
     */
    public void addPerson(Bitmap bp, String userName){
        persons.add(new Hangout(bp,userName));
    }

    /**
     * Creates an entry with no photo; addImage can supply one later by name.
     */
    public void addPerson(String userName, String registrationId, String device){
        persons.add(new Hangout(userName, registrationId, device));
    }

    /**
     * Empties the list but keeps the same instance, so initializeData is not needed again.
     */
    public void clearAllPersons(){
        persons.clear();
    }

    /**
     * Restores the same "H!" value the entry constructors set.
     */
    public void changeToHLooKed(){
        this.hLook = "H!";
    }

    /**
     * Disables only the view passed in; disable records that state on this object.
     */
    public void disableButton(View button){
        button.setEnabled(false);
        disable = true;
    }
}
