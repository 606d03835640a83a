package com.zalladex.grammarlib.model;

/**
 * A school class (grade level) of question sets (descriptor category type 1).
 */
public class TestClass extends QuestionSetGroup {
}
