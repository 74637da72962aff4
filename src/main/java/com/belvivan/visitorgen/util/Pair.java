package com.belvivan.visitorgen.util;

public final class Pair<TYPE_1, TYPE_2>
{
//-------------------------------------------------------------------------------------------------------------------
    /**
     * The left element of this pair.
     */
    public final TYPE_1 _1;

    /**
     * The right element of this pair.
     */
    public final TYPE_2 _2;
    
//-------------------------------------------------------------------------------------------------------------------
    /**
     * Creates a new Pair with the given two elements as the two members of this Pair.
     */
    public Pair (TYPE_1 p1, TYPE_2 p2)
    {
        _1 = p1;
        _2 = p2;
    }
    
//-------------------------------------------------------------------------------------------------------------------
    @Override
    public final boolean equals (Object obj)
    {
        if (!(obj instanceof Pair)) 
            return false;
        
        Pair<?,?> another = (Pair<?,?>)obj;
        // Elements compare null-safely: each pair of elements must both be null or be equal.
        if (_1 != null && !_1.equals(another._1))
            return false;
        
        if (_1 == null && another._1 != null)
            return false;
        
        if (_2 != null && !_2.equals(another._2)) 
            return false;
        
        if (_2 == null && another._2 != null)
            return false;

        return true;
    }
    
//-------------------------------------------------------------------------------------------------------------------
    @Override
    public int hashCode ()
    {
        int hLeft = (_1 == null ? 0 : _1.hashCode());
        int hRight = (_2 == null ? 0 : _2.hashCode());
        // Weighting the right hash keeps swapped pairs apart, e.g. hashes 3 and 2 give 3 + 114 =
        // 117, swapped 2 + 171 = 173; int overflow wraps.
        return hLeft + (57 * hRight);
    }

//-------------------------------------------------------------------------------------------------------------------
    /**
     * Creates a new Pair which contains the values p1 and p2.
     * @return the newly generated Pair
     */
    public static <T1, T2> Pair<T1, T2> from (T1 p1, T2 p2)
    {
        return new Pair<T1, T2>(p1, p2);
    }
    
//-------------------------------------------------------------------------------------------------------------------
    @Override
    public String toString()
    {
        // Null elements print as "null", e.g. (1,null).
        return "(" + _1 + "," + _2 + ")";
    }    
}
