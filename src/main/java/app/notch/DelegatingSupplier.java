/*
 * Turns one call on an IslandContext into a Supplier. The kind code given at construction picks
 * the call, and get() forwards the stored ResultDispatcher to it and returns its result. Kinds 0
 * and 7 prepare a task, 1 and 3 build a call owner, 2 and 4 a simple owner, 5 and 6 a weather
 * lifecycle, 8 queries and 9 clears.
 */
package app.notch;

import java.util.function.Supplier;

public final class DelegatingSupplier implements Supplier {
  public final int kind;

  public final IslandContext owner;

  public final ResultDispatcher argument;

  public DelegatingSupplier(IslandContext owner, ResultDispatcher argument, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.argument = argument;
  }

  @Override
  public final Object get() {
    switch(this.kind) {
    case 0:
      ResultDispatcher task = this.argument;
      return this.owner.prepareTask(task);
    case 1:
      return this.owner.newCallOwner(this.argument);
    case 2:
      return this.owner.newSimpleOwner(this.argument);
    case 3:
      return this.owner.newCallOwner(this.argument);
    case 4:
      return this.owner.newSimpleOwner(this.argument);
    case 5:
      return this.owner.newWeatherLifecycle(this.argument);
    case 6:
      return this.owner.newWeatherLifecycle(this.argument);
    case 7:
      return this.owner.prepareTask(this.argument);
    case 8:
      return this.owner.queryTask(this.argument);
    case 9:
      return this.owner.clearTask(this.argument);
    // Any kind outside 0 to 9, negatives included, falls back to queryTask, the same as kind 8.
    default:
      ResultDispatcher fallbackTask = this.argument;
      return this.owner.queryTask(fallbackTask);
    }
  }
}
