package com.talsano.surveys.infrastructure.network;

import com.talsano.surveys.entities.Survey;

import java.util.List;

/** The configuration API's answer: the surveys, and whether this install is still unreported. */
public class ConfigResponse {
    public List<Survey> surveys;
    public boolean installing;
}
