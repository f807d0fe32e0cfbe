/*
 * Holds one question with its hint, the number of answers it requires and its list of voting
 * options, all filled by Jackson from JSON keys and serializable together.
 */
package com.prirero.android.models.voting;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Represent question, and its possible answers.
 */
public class Question implements Serializable {

    private static final long serialVersionUID = -5936390168698862704L;

    @JsonProperty("question")
    private String question;

    @JsonProperty("required_answers")
    private int requiredAnswers;

    @JsonProperty("hint")
    private String hint;

    @JsonProperty("answers")
    private List<VotingOption> votingOptions;

}
