package com.drarevio.entity;

/**
 * An address of the address list: the same fields as the login's default address.
 */
public class AdressListBody extends LoginAdressEntity {
}
