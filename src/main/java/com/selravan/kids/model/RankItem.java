/*
 * Ranking entry whose natural order is by sortKey, descending; the other counters are only set
 * here.
 */
package com.selravan.kids.model;

public class RankItem implements Comparable {
	String name;
	int level;
	int score;
	int count;
	String sortKey;
	int streak;
	int points;
	int wins;
	int draws;
	int losses;
	int rating;
	int bonus;

	/**
	 * Negates String.compareTo to reverse the order: "b" against "a" gives -1, so "b" sorts first;
	 * both sortKeys must be non-null.
	 */
	public int compareBySortKeyDesc(RankItem another) {
		return -sortKey.compareTo(another.sortKey);
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setStreak(int streak) {
		this.streak = streak;
	}

	@Override
	public int compareTo(Object another) {
		// Raw Comparable, so the argument is cast; anything other than a RankItem throws
		// ClassCastException.
		return compareBySortKeyDesc((RankItem) another);
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setWins(int wins) {
		this.wins = wins;
	}

	public void setLosses(int losses) {
		this.losses = losses;
	}

	public void setDraws(int draws) {
		this.draws = draws;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
	}

}
