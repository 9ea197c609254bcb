package com.garnovan.eotvcsb.bean;

/** A date theme that a user wants to go to (the profile's want-go list). */
public class WantGo extends DateTheme {
}
