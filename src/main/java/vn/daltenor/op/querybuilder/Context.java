/*
 * Holds the alias under which a query level's expressions are rooted. generateNewAlias draws from
 * a static counter shared by every context.
 */
package vn.daltenor.op.querybuilder;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The alias that a query level's expressions are rooted at. A new context names the root model,
 * "this"; a subquery generates an alias of its own.
 */
public class Context {
	private static final AtomicInteger COUNTER = new AtomicInteger();

	private String aliasName = "this";

	public void generateNewAlias() {
		// The counter is shared, so aliases are unique within the process: "alias1", "alias2" and
		// so on, never repeated.
		aliasName = "alias" + COUNTER.incrementAndGet();
	}

	public String getAliasName() {
		return aliasName;
	}
}
