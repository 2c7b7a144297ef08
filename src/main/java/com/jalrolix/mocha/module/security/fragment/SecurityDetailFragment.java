package com.jalrolix.mocha.module.security.fragment;

public class SecurityDetailFragment {
}
