package util;

/**
 * Amounts in fen (hundredths of a yuan) as yuan: whole yuan without decimals, else with the
 * decimals needed ("12", "12.5", "12.05").
 */
public class MoneyFormatter {

    public static String format(long fen) {
        String sign = fen < 0 ? "-" : "";
        long abs = Math.abs(fen);
        long yuan = abs / 100;
        long cents = abs % 100;
        if (cents == 0) {
            return sign + yuan;
        }
        if (cents % 10 == 0) {
            return sign + yuan + "." + (cents / 10);
        }
        return sign + yuan + "." + (cents < 10 ? "0" : "") + cents;
    }
}
