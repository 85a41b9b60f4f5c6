/*
 * Holds two FootBallNews lists that start null, plus score and rank as empty-defaulting strings.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FootBallTask implements Serializable {
    private static final long serialVersionUID = 210151571066442518L;

    public ArrayList<FootBallNews> list;

    public ArrayList<FootBallNews> myList;

    public String score = "";

    public String rank = "";


}
