#!/usr/bin/env bash
# Starts a one-node Kafka broker (KRaft) on localhost:9092 from Maven Central's kafka_2.13 jars. It is not rebuilt
# here: the library's consumer and Kafka's console producer talk to it.
set -euo pipefail
cd "$(dirname "$0")"
[ -d target/lib ] || mvn -B -q dependency:copy-dependencies -DoutputDirectory=target/lib
cat > target/server.properties <<PROPS
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@localhost:9093
listeners=PLAINTEXT://localhost:9092,CONTROLLER://localhost:9093
controller.listener.names=CONTROLLER
log.dirs=$PWD/data
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
group.initial.rebalance.delay.ms=0
PROPS
kafka=(java -cp "target/lib/*")
[ -d data ] || "${kafka[@]}" kafka.tools.StorageTool format -t "$("${kafka[@]}" kafka.tools.StorageTool random-uuid)" -c target/server.properties
exec "${kafka[@]}" kafka.Kafka target/server.properties
