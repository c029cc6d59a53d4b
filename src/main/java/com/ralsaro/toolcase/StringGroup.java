package com.ralsaro.toolcase;

import java.util.ArrayList;
import java.util.List;

/**
 * Extension of the list of String to add a title on a group
 */
public class StringGroup {
    /**
     * Default constructor
     */
    public StringGroup() {}

    /**
     * Constructor
     * @param groupTitle Title of the group
     */
    public StringGroup(String groupTitle) {
        // With the default constructor, title stays null. items always starts as an empty list.
        title = groupTitle;
    }

    /**
     * Title of the group
     */
    public String title;

    /**
     * Elements of the groupe
     */
    public List<String> items = new ArrayList<>();

}
