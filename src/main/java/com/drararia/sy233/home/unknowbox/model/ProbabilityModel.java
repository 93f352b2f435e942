package com.drararia.sy233.home.unknowbox.model;

/**
 * The three ways to buy boxes (1, 5 or 10 draws): each draw's chance of an extra reward (a
 * fraction, 0.25 = 25%), the guaranteed platform coins and the price in fen.
 */
public class ProbabilityModel {
    public float probabilityVauleOne;
    public float probabilityVauleFive;
    public float probabilityVauleTen;
    public int minPcoinOne;
    public int minPcoinFive;
    public int minPcoinTen;
    public int txAmountOne;
    public int txAmountFive;
    public int txAmountTen;
}
