package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Simple cubic spline generator helpers.
 */
final class SplineSolver {

  @NonNull
  static double[] solveTridiagonal(@NonNull final double[] r, @Nullable final double[] a) {
    // Solves the spline system with constant diagonals; a receives the elimination factors.
    final double[] x = new double[r.length];
    final int n = x.length;
    double b1 = 2.0d;
    // An empty r throws here, since row 0 is read without checking the length.
    x[0] = r[0] / 2.0d;

    for (int i = 1; i < n; i++) {
      double m = a[i] = 1.0d / b1;
      double b = (i < (n - 1)) ? 4.0d : 3.5d;
      b1 = b - m;
      x[i] = (r[i] - x[i - 1]) / b1;
    }

    // Back substitution from the last row up, using the factors stored during forward elimination.
    for (int i = 1; i < n; i++) {
      x[n - i - 1] -= a[n - i] * x[n - i];
    }

    return x;
  }
}
