// Stand-in for codbking PickTime's DateType (com.codbking.widget.bean): which fields DatePickDialog
// lets the user pick.
package com.codbking.widget.bean;

public enum DateType {
    /** year and month */
    TYPE_YM,
    /** year, month, day, hour and minute */
    TYPE_YMDHM
}
