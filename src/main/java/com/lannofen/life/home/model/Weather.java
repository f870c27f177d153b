/*
 * Holds the weather description, icon URL and temperature string that HomeData reads from the
 * main-page response.
 */
package com.lannofen.life.home.model;

import java.io.Serializable;

public class Weather implements Serializable {
    public String description;
    public String iconUrl;
    public String temperature;
}
