package my.com.welnoria;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="my.com.welnoria.permission.C2D_MESSAGE";
  }
}
