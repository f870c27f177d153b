/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lannofen.life.lbs;

class UnusedHolder {
}
