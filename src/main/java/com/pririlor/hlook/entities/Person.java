package com.pririlor.hlook.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A person of a list. A root instance holds its child entries in persons.
 */
public class Person {

    /**
     * Stays null until initializeData.
     */
    public List<Person> persons;

    public void initializeData() {
        this.persons = new ArrayList<>();
    }
}
