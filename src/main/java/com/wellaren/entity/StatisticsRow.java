package com.wellaren.entity;

/**
 * One line of the statistics card.
 */
public final class StatisticsRow {
    public String label;
    public String value;
}
