/*
 * Contract for one step; it receives the chain so it can continue.
 */
package app.filter;

public interface Filter2 {
    void doFilter(FilterChain chain);
   }
