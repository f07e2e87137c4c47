/*
 * Comparison operators; each criterion type switches on the subset it supports.
 */
package vn.daltenor.op.querybuilder;

public enum Operator {
    eq,
    gt,
    ge,
    lt,
    le,
    ne,
    like,
    startsWith,
    end,
    contains,
    exists,
    notExists;
    
    
}
