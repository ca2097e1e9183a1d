/*
 * Assigns the passed AllTasksPresnter to the activity's allTasksPresnter field; a null argument is
 * stored as is.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.AllTasksPresnter;

public final class AllTaskActivity_MembersInjector {
  public static void injectAllTasksPresnter(AllTaskActivity instance,
      AllTasksPresnter allTasksPresnter) {
    instance.allTasksPresnter = allTasksPresnter;
  }
}
