/*
 * Plain holder for one schedule row's seven cell texts and its color.
 */
package org.dalmevo;

public class DescLesson {

    public String number, timeline, processType, discipline, theme, resources, tasks;
    public Integer bgcolor;
}
