package com.zalladex.grammarlib.model;

/**
 * A subject category of question sets (descriptor category type other than 1).
 */
public class QuestionSetCategory extends QuestionSetGroup {
}
