package com.mibetia.qdt.protocol.bean;

/**
 * School subjects; the code is what the profile stores (teacher.subject) and posts.
 */
public enum Subject {
    CHINESE(1, "语文"),
    MATH(2, "数学"),
    ENGLISH(3, "英语"),
    PHYSICS(4, "物理"),
    CHEMISTRY(5, "化学"),
    BIOLOGY(6, "生物"),
    HISTORY(7, "历史"),
    GEOGRAPHY(8, "地理"),
    POLITICS(9, "政治");

    private final int subject;
    private final String name;

    Subject(int subject, String name) {
        this.subject = subject;
        this.name = name;
    }

    public int getSubject() {
        return subject;
    }

    public String getName() {
        return name;
    }
}
