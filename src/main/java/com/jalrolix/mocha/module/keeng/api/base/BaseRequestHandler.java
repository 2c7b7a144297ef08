package com.jalrolix.mocha.module.keeng.api.base;



public class BaseRequestHandler {
}
