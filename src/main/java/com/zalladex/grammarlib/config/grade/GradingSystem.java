package com.zalladex.grammarlib.config.grade;

import com.zalladex.grammarlib.R;

/**
 * Grades a result by its share of correct answers.
 */
public class GradingSystem {

    public static class Grade {
        private final String name;
        private final int minPercent;
        private final int[] imgResources;

        Grade(String name, int minPercent, int... imgResources) {
            this.name = name;
            this.minPercent = minPercent;
            this.imgResources = imgResources;
        }

        public String getName() {
            return name;
        }

        /** The grade's picture in the given variant; the first variant for an unknown one. */
        public int getImgResource(int variant) {
            return imgResources[variant >= 0 && variant < imgResources.length ? variant : 0];
        }
    }

    private final Grade[] grades;

    /** Grades from best to worst. */
    GradingSystem(Grade... grades) {
        this.grades = grades;
    }

    static GradingSystem forLanguage(String language) {
        if ("de".equals(language)) {
            return new GradingSystem(new Grade("1", 90, R.drawable.grade_1), new Grade("2", 75, R.drawable.grade_2),
                    new Grade("3", 60, R.drawable.grade_3), new Grade("4", 45, R.drawable.grade_4),
                    new Grade("5", 0, R.drawable.grade_5));
        }
        return new GradingSystem(new Grade("A", 90, R.drawable.grade_1), new Grade("B", 75, R.drawable.grade_2),
                new Grade("C", 60, R.drawable.grade_3), new Grade("D", 45, R.drawable.grade_4),
                new Grade("F", 0, R.drawable.grade_5));
    }

    /**
     * The best grade whose threshold the share of correct answers reaches. Example: 3 errors in 10
     * questions is 70 %, a C.
     */
    public Grade getGrade(int errorCount, int questionCount) {
        int percent = questionCount > 0 ? (questionCount - errorCount) * 100 / questionCount : 0;
        for (Grade g : grades) {
            if (percent >= g.minPercent) return g;
        }
        return grades[grades.length - 1];
    }
}
