package com.jalrolix.mocha.module.keeng.eventbus;



public class LikeChangedEvent {
}
