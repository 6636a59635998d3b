// Stand-in for MultiContactPicker's LimitColumn (com.wafflecopter.multicontactpicker), which no registry serves:
// which contacts the picker lists (PHONE: those with a phone number, one row per number).
package com.wafflecopter.multicontactpicker;

public enum LimitColumn { PHONE }
