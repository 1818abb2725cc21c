package cn.com.prirarix.wifibox.pagination;

/**
 * Paging information: the page asked for (current, length) and, in replies, the total number of
 * rows. Parsed from and written to JSON with fastjson, so it keeps a no-argument constructor and
 * setters.
 */
public class Page {

    private int current;
    private int length;
    private int total;

    public Page() {
    }

    public Page(int current, int length) {
        this.current = current;
        this.length = length;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "Page{current=" + current + ", length=" + length + ", total=" + total + "}";
    }
}
