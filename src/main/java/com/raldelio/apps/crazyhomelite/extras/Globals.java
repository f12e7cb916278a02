/*
 * Declares a public class with no members of its own.
 */
package com.raldelio.apps.crazyhomelite.extras;

public class Globals
{
}
