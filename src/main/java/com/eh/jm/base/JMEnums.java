/*
 * Subclass of the shared Enums that adds nothing of its own.
 */
package com.eh.jm.base;

import com.eh.shared.appmanager.Enums;

public class JMEnums extends Enums {
}
